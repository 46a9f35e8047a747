/*
 * Drives MediaCodecPlayer against a fake AVC decoder whose process callback records each input
 * buffer's byte count and copies the input to the output. decoder() runs before every test and
 * sets the device model. It registers a 16x16 decoder with 64-byte buffers, then creates,
 * configures and starts the player, so each test begins with a started codec. The tests cover
 * start-code handling, freeing input buffers after refused samples, the -1 no-output answer, and
 * which samples addSample queues.
 */
package com.norvabex.player.nativemediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/** The video decoder wrapper that the native player feeds with AVC samples. */
@RunWith(RobolectricTestRunner.class)
public class MediaCodecPlayerTest {
    private final List<Integer> queued = new ArrayList<Integer>();
    private final MediaCodecPlayer player = new MediaCodecPlayer();

    @Before
    public void decoder() {
        // the one device model whose output pts are corrected
        ShadowBuild.setModel("HUAWEI P6-T00");
        ShadowBuild.setManufacturer("HUAWEI");
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("test.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 16, 16))
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0])
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build())
                .build());
        // 64 and 64 are the input and output buffer sizes, so a sample must fit in 64 bytes to be
        // queued.
        ShadowMediaCodec.addDecoder("test.avc.decoder", new ShadowMediaCodec.CodecConfig(64, 64,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        queued.add(in.remaining());
                        out.put(in);
                    }
                }));
        assertTrue(player.createByCodecName(MediaFormat.MIMETYPE_VIDEO_AVC));
        // The player is configured with empty codec-specific data and zero for the three integer
        // arguments.
        assertTrue(player.ConfigureMediaCodec(16, 16, new byte[0], 0, 0, 0, null));
        assertTrue(player.start());
    }

    @Test
    public void threeByteStartCodeQueuesEveryWrittenByte() {
        // The 8-byte sample with a three-byte start code reaches the decoder as 9 bytes, one more
        // than written, and all of them are queued.
        byte[] sample = {0, 0, 1, 0x65, 1, 2, 3, 4};
        assertTrue(player.dequeueInputBuffer(sample, sample.length, 0));
        player.dequeueOutputBuffer();
        assertEquals("[9]", queued.toString());
    }

    @Test
    public void oversizedSamplesLeaveInputBuffersFree() {
        byte[] big = new byte[100];
        // Each 100-byte sample exceeds the 64-byte input buffers and is refused. If a refusal kept
        // a buffer, 40 refusals would leave none, and the final successful queue rules that out.
        for (int i = 0; i < 40; i++) {
            assertFalse(player.dequeueInputBuffer(big, big.length, i));
            player.dequeueOutputBuffer();
            player.releaseOutputBuffer(false);
        }
        byte[] sample = {0, 0, 0, 1, 0x65, 1};
        assertTrue(player.dequeueInputBuffer(sample, sample.length, 40));
    }

    @Test
    public void noOutputIsNotTurnedIntoTheLastPts() {
        byte[] sample = {0, 0, 0, 1, 0x65, 1};
        assertTrue(player.dequeueInputBuffer(sample, sample.length, 40000));
        // -1 means no output is ready, so the loop retries up to five times until the frame with
        // pts 40000 comes out.
        int pts = -1;
        for (int i = 0; i < 5 && pts != 40000; i++) {
            pts = player.dequeueOutputBuffer();
        }
        assertEquals(40000, pts);
        player.releaseOutputBuffer(false);
        // Once the frame is released, the empty decoder answers -1 instead of repeating 40000.
        assertEquals(-1, player.dequeueOutputBuffer());
    }

    @Test
    public void shortSamplesAndByte24FramesAreNotTakenForTheEnd() {
        byte[] shortSample = {0, 0, 0, 1};
        byte[] frame = {0, 0, 1, 0x65, 24, 7};
        // The three samples are a four-byte sample that is only a start code, a frame whose fifth
        // byte is 24, and an empty sample. The decoder sees 4 and 7 bytes, so only the empty
        // sample is kept out.
        player.addSample(shortSample, shortSample.length, 0, 1);
        player.addSample(frame, frame.length, 40, 1);
        player.addSample(new byte[0], 0, 0, 1);
        assertEquals("[4, 7]", queued.toString());
    }
}
