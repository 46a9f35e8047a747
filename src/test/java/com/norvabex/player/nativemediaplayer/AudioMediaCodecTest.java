/*
 * Exercises the static audio decoder wrapper: its ArrayStack helper, and opening and closing a
 * decoder registered through Robolectric's ShadowMediaCodecList.
 */
package com.norvabex.player.nativemediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

/** The audio decoder wrapper that the native player drives. */
@RunWith(RobolectricTestRunner.class)
public class AudioMediaCodecTest {

    @Test
    public void decodedBuffersComeBackInOrder() {
        AudioMediaCodec.ArrayStack<String> pcm = new AudioMediaCodec.ArrayStack<String>();
        pcm.push("first");
        pcm.push("second");
        // pop returns the earliest push first, so the order is first in, first out.
        assertEquals("first", pcm.pop());
        assertEquals("second", pcm.pop());
    }

    @Test
    public void closeReleasesADecoderThatNeverStarted() {
        // Registers an AAC decoder at 44100 Hz with 2 channels, so createByCodecName finds one for
        // that MIME type.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("test.aac.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2))
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0])
                        .build())
                .build());
        assertTrue(AudioMediaCodec.createByCodecName(MediaFormat.MIMETYPE_AUDIO_AAC));
        // Close is called without any start and must still report success.
        assertTrue(AudioMediaCodec.Close());
    }
}
