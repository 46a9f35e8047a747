/*
 * Forwards native picture callbacks unchanged to the IMctoClipPlayerHandler that
 * PumaClipPlayer.Initialize wraps. The handler isn't null-checked, so a null one makes each
 * callback throw NullPointerException.
 */
package com.norvabex.player.mctoclipplayer;

public class PumaClipPlayerHandlerBridge {
	public PumaClipPlayerHandlerBridge(IMctoClipPlayerHandler player_handler){
		this.player_handler = player_handler;
	}

	public void OnPicture(byte[] picdata, int screenshot_width,
			int screenshot_height, int screenshot_time_seconds, 
			long screenshot_time_milliseconds, long screenshot_timestamp_milliseconds) {
		this.player_handler.OnPicture(
				picdata, screenshot_width, screenshot_height, 
				screenshot_time_seconds, screenshot_time_milliseconds, screenshot_timestamp_milliseconds);
	}

	private IMctoClipPlayerHandler player_handler;

	public void OnPictureComplete() {
		this.player_handler.OnPictureComplete();
	}
}
