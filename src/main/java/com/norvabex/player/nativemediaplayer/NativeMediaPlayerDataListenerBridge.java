/*
 * Turns flat callback arguments into the player's data objects and forwards each to the
 * IMctoPlayerDataListener given at construction. The audio and video methods first pack their
 * scalars and arrays into one or two new holder objects; the user-data call passes its arguments
 * through unchanged. No state is kept besides the listener, and each call allocates fresh holders,
 * so a listener may keep the objects it receives.
 */
package com.norvabex.player.nativemediaplayer;

import android.util.Log;

import com.norvabex.player.mctoplayer.IMctoPlayerDataListener;
import com.norvabex.player.mctoplayer.MctoPlayerAudioFormat;
import com.norvabex.player.mctoplayer.MctoPlayerAudioMeta;
import com.norvabex.player.mctoplayer.MctoPlayerVideoPicture;

class NativeMediaPlayerDataListenerBridge {

    private IMctoPlayerDataListener data_listener;

    public NativeMediaPlayerDataListenerBridge(IMctoPlayerDataListener new_data_listener) {
        data_listener = new_data_listener;
        Log.v("CLog", "NativeMediaPlayerDataListenerBridge: " + new_data_listener);
    }

    @SuppressWarnings("unused")
    public void OnGotAudioData(int type, byte[] data, int size, int sample_rate, int channel,
            int bits_per_sample, double decode_pts, double clock_pts) {
        MctoPlayerAudioFormat audio_format = new MctoPlayerAudioFormat();
        audio_format.type = type;
        audio_format.data = data;
        audio_format.size = size;
        audio_format.sample_rate = sample_rate;
        audio_format.channel = channel;
        audio_format.bits_per_sample = bits_per_sample;

        MctoPlayerAudioMeta audio_meta = new MctoPlayerAudioMeta();
        audio_meta.decode_pts = decode_pts;
        audio_meta.clock_pts = clock_pts;

        data_listener.OnGotAudioData(audio_format, audio_meta);
    }

    @SuppressWarnings("unused")
    public void OnGotCommonUserData(int format, byte[] data, int size, String uuid) {
        data_listener.OnGotCommonUserData(format, data, size, uuid);
    }

    @SuppressWarnings("unused")
    public void OnGotVideoPicture(byte[][] data, int[] linesize, int width, int height, double pts,
            int format_fourcc, int source_type, int pano_type, int render_type) {
        MctoPlayerVideoPicture video_picture = new MctoPlayerVideoPicture();
        video_picture.data = data;
        video_picture.linesize = linesize;
        video_picture.width = width;
        video_picture.height = height;
        video_picture.pts = pts;
        video_picture.format_fourcc = format_fourcc;
        video_picture.source_type = source_type;
        video_picture.pano_type = pano_type;
        video_picture.render_type = render_type;

        data_listener.OnGotVideoPicture(video_picture);
    }
}
