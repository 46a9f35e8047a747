/*
 * Probes the device's media capabilities through Android's MediaCodecList and AudioEffect APIs and
 * answers yes/no questions about decoder support, plus a readable dump of the decoders. Each
 * Is...Supported method other than the Dolby post-processing one scans the decoder list once,
 * keeps a tri-state answer in its own static field, and returns that stored answer on later calls.
 * Decoders whose names contain "OMX.google" are left out of the dump and of every video check,
 * while the Dolby audio check looks at all decoders. Below Jelly Bean the codec list is never
 * read, and the answer is false or an empty list.
 */
package com.norvabex.player.mctoplayer;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.audiofx.AudioEffect;
import android.os.Build;

import java.util.Vector;

public class MctoPlayerUtils {
    /**
     * Each cache field holds -1 for not yet checked, 0 for checked and absent, and 1 for found;
     * its method moves it off -1 only once, on the first call at or above Jelly Bean.
     */
    private static int ddp_supported = -1;
    private static int mc_supported = -1;
    private static int mc_1080p_supported = -1;
    private static int mc_4k_supported = -1;
    private static int mc_hevc_supported = -1;

    /**
     * Builds one entry per decoder and MIME type pair. For example, a decoder NAME with type
     * video/avc and one entry of profile 0x1, level 0x200 yields "NAME[video/avc levels:<Profile:1
     * Level:200>]".
     */
    public static Vector<String> GetMediacodecList() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Vector<String> _mcodecs = new Vector<String>();
            try {
                int count = MediaCodecList.getCodecCount();
                for (int i = 0; i < count; i++) {
                    MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
                    String[] types = info.getSupportedTypes();
                    // Encoders are dropped first, so only decoders are listed.
                    if (info.isEncoder()) {
                        continue;
                    }
                    if (info.getName().contains("OMX.google")) {
                        continue;
                    }
                    for (String type : types) {
                        String node = info.getName() + "[" + type + " levels:";
                        MediaCodecInfo.CodecCapabilities cap = info.getCapabilitiesForType(type);
                        MediaCodecInfo.CodecProfileLevel[] profile_levels = cap.profileLevels;
                        for (MediaCodecInfo.CodecProfileLevel pl : profile_levels) {
                            // Profile and level are printed in hex without a 0x prefix, which
                            // keeps the power-of-two CodecProfileLevel constants readable.
                            node += ("<Profile:" + Integer.toHexString(pl.profile) + " Level:" + Integer.toHexString(pl.level) + ">");
                        }
                        node += "]";
                        _mcodecs.add(node);
                    }
                }
                return _mcodecs;
            }
            catch (Exception e) {
                // If a query throws partway through, the entries gathered so far are still
                // returned, so the list can be partial.
                e.printStackTrace();
            }
            return _mcodecs;
        }
        else {
            return new Vector<String>();
        }
    }

    /**
     * Unlike the other checks, this one is not cached and queries the installed audio effects on
     * every call. It reports true when any effect's implementor string contains "Dolby
     * Laboratories".
     */
    public static boolean IsDolbyAudioPostprocessingSupported() {
        boolean _isDAPSupported = false;

        try {
            // AudioEffect.queryEffects exists only from API 9, so earlier devices return false
            // before it is touched.
            if (Build.VERSION.SDK_INT < 9) {
                return false;
            }

            if (AudioEffect.queryEffects() == null) {
                return false;
            }

            for (AudioEffect.Descriptor descriptor : AudioEffect.queryEffects()) {
                if (descriptor == null) {
                    continue;
                }

                if (descriptor.implementor == null) {
                    continue;
                }

                if (descriptor.implementor.contains("Dolby Laboratories")) {
                    _isDAPSupported = true;
                    break;
                }
            }
        } catch (Throwable e) {
            // A failure during the query leaves the result false.
            e.printStackTrace();
        }

        return _isDAPSupported;
    }

    /**
     * Returns true when any decoder, Google ones included, declares audio/eac3 or audio/ec3.
     */
    public static boolean IsDolbySupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (ddp_supported == -1) {
                // Setting the cache to 0 before scanning means an exception in the scan leaves a
                // settled false instead of a rescan on every call.
                ddp_supported = 0;
                try {
                    int count = MediaCodecList.getCodecCount();
                    // The loop stops as soon as a match sets the cache to 1.
                    for (int i = 0; i < count && ddp_supported != 1; i++) {
                        MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
                        String[] types = info.getSupportedTypes();
                        if (info.isEncoder()) {
                            continue;
                        }
                        for (String type : types) {
                            if (type.equals("audio/eac3") || type.equals("audio/ec3")) {
                                ddp_supported = 1;
                                break;
                            }
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Below Jelly Bean the field stays -1, so this returns false.
        return ddp_supported == 1 ? true : false;
    }

    /**
     * Looks for a non-Google AVC decoder that advertises any level at or above AVCLevel4.
     */
    public static boolean IsMediacodec1080PSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (mc_1080p_supported == -1) {
                mc_1080p_supported = 0;
                try {
                    int count = MediaCodecList.getCodecCount();
                    for (int i = 0; i < count && mc_1080p_supported == 0; i++) {
                        MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
                        String[] types = info.getSupportedTypes();
                        if (info.isEncoder()) {
                            continue;
                        }
                        for (String type : types) {
                            if (type.equals("video/avc")) {
                                // This continue moves only to the next type of the same decoder,
                                // which skips a Google decoder's AVC entry.
                                if (info.getName().contains("OMX.google")) {
                                    continue;
                                }
                                MediaCodecInfo.CodecCapabilities cap = info.getCapabilitiesForType(type);
                                MediaCodecInfo.CodecProfileLevel[] profile_levels = cap.profileLevels;
                                for (MediaCodecInfo.CodecProfileLevel pl : profile_levels) {
                                    // The AVC level constants are ascending powers of two, so >=
                                    // compares levels. For example, a decoder whose best entry is
                                    // AVCLevel41 passes here but fails the AVCLevel51 test in
                                    // IsMediacodec4kSupported.
                                    if (pl.level >= MediaCodecInfo.CodecProfileLevel.AVCLevel4) {
                                        mc_1080p_supported = 1;
                                        break;
                                    }
                                }
                            }
                            // Leaves the type loop once a match is found, and the outer loop
                            // condition then ends the decoder scan.
                            if (mc_1080p_supported != 0) {
                                break;
                            }
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return mc_1080p_supported == 1 ? true : false;
        }
        else {
            return false;
        }
    }

    /**
     * Runs the same scan as IsMediacodec1080PSupported with the threshold raised to AVCLevel51 and
     * its own cache field.
     */
    public static boolean IsMediacodec4kSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (mc_4k_supported == -1) {
                mc_4k_supported = 0;
                try {
                    int count = MediaCodecList.getCodecCount();
                    for (int i = 0; i < count && mc_4k_supported == 0; i++) {
                        MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
                        String[] types = info.getSupportedTypes();
                        if (info.isEncoder()) {
                            continue;
                        }
                        for (String type : types) {
                            if (type.equals("video/avc")) {
                                if (info.getName().contains("OMX.google")) {
                                    continue;
                                }
                                MediaCodecInfo.CodecCapabilities cap = info.getCapabilitiesForType(type);
                                MediaCodecInfo.CodecProfileLevel[] profile_levels = cap.profileLevels;
                                for (MediaCodecInfo.CodecProfileLevel pl : profile_levels) {
                                    if (pl.level >= MediaCodecInfo.CodecProfileLevel.AVCLevel51) {
                                        mc_4k_supported = 1;
                                        break;
                                    }
                                }
                            }
                            if (mc_4k_supported != 0) {
                                break;
                            }
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return mc_4k_supported == 1 ? true : false;
        }
        else {
            return false;
        }
    }

    /**
     * Only the presence of a non-Google video/hevc decoder matters here, and profile levels are
     * not inspected.
     */
    public static boolean IsMediacodecHEVCSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (mc_hevc_supported == -1) {
                mc_hevc_supported = 0;
                try {
                    int count = MediaCodecList.getCodecCount();
                    for (int i = 0; i < count && mc_hevc_supported == 0; i++) {
                        MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
                        String[] types = info.getSupportedTypes();
                        if (info.isEncoder()) {
                            continue;
                        }
                        for (String type : types) {
                            if (type.equals("video/hevc")) {
                                if (info.getName().contains("OMX.google")) {
                                    continue;
                                }
                                mc_hevc_supported = 1;
                                break;
                            }
                            if (mc_hevc_supported != 0) {
                                break;
                            }
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return mc_hevc_supported == 1 ? true : false;
        }
        else {
            return false;
        }
    }

    /**
     * Returns true when any non-Google video/avc decoder exists, with no level requirement. It can
     * therefore be true on a device where IsMediacodec1080PSupported is false.
     */
    public static boolean IsMediacodecSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (mc_supported == -1) {
                mc_supported = 0;
                try {
                    int count = MediaCodecList.getCodecCount();
                    for (int i = 0; i < count && mc_supported == 0; i++) {
                        MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
                        String[] types = info.getSupportedTypes();
                        if (info.isEncoder()) {
                            continue;
                        }
                        for (String type : types) {
                            if (type.equals("video/avc")) {
                                if (info.getName().contains("OMX.google")) {
                                    continue;
                                }
                                mc_supported = 1;
                                break;
                            }
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A device whose only AVC decoders are named OMX.google gets false here.
            return mc_supported == 1 ? true : false;
        }
        else {
            return false;
        }
    }
}
