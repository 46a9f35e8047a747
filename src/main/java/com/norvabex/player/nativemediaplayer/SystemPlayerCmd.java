/*
 * Numbered player command codes; each constant carries an int, and getObjectByValue maps an int
 * back to its constant, falling back to SYS_Cmd_Unknown.
 */
package com.norvabex.player.nativemediaplayer;

public enum SystemPlayerCmd {
	SYS_Cmd_Unknown (0),
	SYS_Cmd_ReadyToStart (1),
	SYS_Cmd_Started (2),
	SYS_Cmd_Paused (3),
	SYS_Cmd_Resumed (4),
	SYS_Cmd_Seeked (5),
	SYS_Cmd_PlayEnd (6),
	SYS_Cmd_Stopped (7),
	SYS_Cmd_BufferingBegin (8),
	SYS_Cmd_BufferingEnd (9),
	SYS_Cmd_BufferingCompleted (10),
	SYS_Cmd_OnError (11),
	;
	
	private final int value;

	SystemPlayerCmd(int value) {
		this.value = value;
	}
	
	/**
	 * Must be kept in step with the constructor values, e.g. 5 gives SYS_Cmd_Seeked, while 12 or
	 * -1 give SYS_Cmd_Unknown.
	 */
	static public SystemPlayerCmd getObjectByValue(int value) {
		switch (value) {
		case 0:
			return SYS_Cmd_Unknown;
		case 1:
			return SYS_Cmd_ReadyToStart;
		case 2:
			return SYS_Cmd_Started;
		case 3:
			return SYS_Cmd_Paused;
		case 4:
			return SYS_Cmd_Resumed;
		case 5:
			return SYS_Cmd_Seeked;
		case 6:
			return SYS_Cmd_PlayEnd;
		case 7:
			return SYS_Cmd_Stopped;
		case 8:
			return SYS_Cmd_BufferingBegin;
		case 9:
			return SYS_Cmd_BufferingEnd;
		case 10:
			return SYS_Cmd_BufferingCompleted;
		case 11:
			return SYS_Cmd_OnError;
		default:
			return SYS_Cmd_Unknown;
		}
	}

	public int getValue() {
		return value;
	}
}
