/*
 * Holds a private copy of the first size bytes of a buffer.
 */
package com.norvabex.player.nativemediaplayer;

import java.nio.ByteBuffer;

/**
 * One decoded audio buffer handed to the native player by AudioMediaCodec.getPCM. The bytes are
 * copied, since the codec clears and reuses its output buffer right after.
 */
public class PCMData
{
	public byte[] data;
	public int size;

	public PCMData(ByteBuffer buffer, int size)
	{
		this.size = size;
		this.data = new byte[size];
		// duplicate shares content but not position, so reading from 0 leaves the caller's buffer
		// untouched. size must not exceed the buffer's limit.
		ByteBuffer source = buffer.duplicate();
		source.position(0);
		source.get(this.data, 0, size);
	}
}
