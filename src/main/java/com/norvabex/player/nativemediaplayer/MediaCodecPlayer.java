/*
 * Wraps a single Android MediaCodec video decoder for a caller that pushes compressed samples in
 * and reads presentation timestamps back. The expected order is createByCodecName, then
 * ConfigureMediaCodec, then start, then decoding, then flush as needed, then Close.
 * createByCodecName picks a decoder and records the mime type. ConfigureMediaCodec sets the format
 * and codec-specific data. start caches the buffer arrays. Decoding uses either addSample, which
 * queues and drains in one call, or the pair dequeueInputBuffer and dequeueOutputBuffer followed
 * by releaseOutputBuffer. Each codec step is synchronized and is gated by CheckIfWeCanContinue, so
 * after any caught exception or Close, later calls return failure codes until createByCodecName
 * succeeds again.
 */
package com.norvabex.player.nativemediaplayer;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class MediaCodecPlayer {
    /**
     * Return codes from addSample and dequeueOutputBuffer. -1 means no timestamp or a generic
     * failure, -2 means the codec threw IllegalStateException, and -3 is returned only by
     * addSample when the gate check refuses the call.
     */
    private final int DEFAULT_VALUE = -1;
    private final int ILLEGAL_STATE = -2;
    private final int ERROR_RETURN = -3;
    private final String TAG = "MediaCodecPlayer";

    enum CodecStates {
        Stoped, Executing, Released
    }

    enum MediaCodecMainStates {
        Stoped, Executing, Released
    }

    /**
     * Created by createByCodecName and set to null by Close. The gate check refuses every codec
     * call while it is null.
     */
    private MediaCodec mDecoder;

    /**
     * Fetched in start and indexed directly by the indices the codec dequeues. outputBuffers is
     * refetched on INFO_OUTPUT_BUFFERS_CHANGED. Both are null before start and after Close.
     */
    ByteBuffer[] inputBuffers;
    ByteBuffer[] outputBuffers;

    /**
     * Number of leading bytes skipped from each sample on the plain copy path. It is 4 when bit 1
     * of the configure flags is set, otherwise 0.
     */
    int mSampleOff = 0;
    /**
     * Last nonzero timestamp handed back, used as the fallback value by the timestamp correction.
     * configure and flush reset it to 0, so the first frame after either is never replaced.
     */
    int mLastPtsMs = 0;

    /**
     * Output index saved by dequeueOutputBuffer for releaseOutputBuffer to consume. Negative
     * values, either the codec's INFO_ codes or -1 after flush, mean there is no buffer to
     * release.
     */
    int mDequeueOutputBufferIndex = -1;
    String mMime = null;
    /**
     * Set by ConfigureMediaCodec for one device model only. It turns on the timestamp smoothing in
     * addSample and dequeueOutputBuffer.
     */
    boolean mNeedCorrectPts = false;
    /**
     * Sticky failure flag set by every catch block and read by CheckIfWeCanContinue.
     */
    boolean mExceptionCatched = false;
    /**
     * Turned on in createByCodecName when a marker file exists on external storage. It only
     * controls the verbose log helper.
     */
    boolean log_flag = false;

    /**
     * Of these states, only Executing is ever read: Close checks it to decide whether stop() must
     * run before release().
     */
    MediaCodecMainStates mState = MediaCodecMainStates.Released;

    public MediaCodecPlayer() {

    }

    private void log(String s) {
        if (log_flag)
            Log.d(TAG, s);
    }

    public synchronized static void setSurface(Surface mSurface) {

    }

    /**
     * Overwrites one fixed file on external storage with the given bytes. It returns quietly when
     * storage is not mounted and only logs any I/O error.
     */
    private void writeFileToSD(byte[] data) {
        String sdStatus = Environment.getExternalStorageState();
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            Log.d("TestFile", "SD card is not avaiable/writeable right now.");
            return;
        }
        try {
            String pathName = "/mnt/sdcard/updatestream/";
            String fileName = "file.data";
            File path = new File(pathName);
            File file = new File(pathName + fileName);
            if (!path.exists()) {
                Log.d("TestFile", "Create the path:" + pathName);
                path.mkdir();
            }
            if (!file.exists()) {
                Log.d("TestFile", "Create the file:" + fileName);
                file.createNewFile();
            }
            FileOutputStream stream = new FileOutputStream(file);
            stream.write(data);
            stream.close();
        } catch (Exception e) {
            Log.e("TestFile", "Error on writeFilToSD.");
            e.printStackTrace();
        }

    }

    boolean CheckIfWeCanContinue() {
        boolean ret = true;
        if (mExceptionCatched || mDecoder == null) {
            ret = false;
            Log.e(TAG, "Can't continue, exp = " + mExceptionCatched + " , dec = " + mDecoder);
        }
        return ret;
    }

    /**
     * Configure the media codec
     *
     * @param width
     * @param height
     * @return Success or not.
     */
    public synchronized boolean ConfigureMediaCodec(int width, int height, byte[] data,
                                                    int data_length, int spslength, int flags, Surface s)
    {
        // Bit 0 requests an explicit maximum input size and bit 1 selects the four-byte sample
        // offset. For example, flags = 3 gives use_max_size = 1 and is_crosspoint = 1.
        int use_max_size = flags & 0x01;
        int is_crosspoint = (flags & 0x02) >> 1;
        Log.d(TAG,
                "ConfigureMediaCodec 2 width=" + width + ",height=" + height + ",data=" + data
                        + ",length=" + data_length + ",spslength=" + spslength + ",flag=" + flags
                        + ",mime=" + mMime + ",surface=" + s);
        if (CheckIfWeCanContinue()) {
            try {
                MediaFormat mediaformat = MediaFormat.createVideoFormat(mMime, width, height);
                if (use_max_size == 1) {
                    // The maximum input size is the pixel count with a floor of 500000. A 1280x720
                    // stream keeps 921600, while a 640x480 stream (307200) is raised to 500000.
                    int max_input_size = width * height;
                    if (max_input_size < 500000) {
                        max_input_size = 500000;
                    }
                    mediaformat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, max_input_size);
                }
                // With positive spslength and data_length, data is split into two codec-specific
                // buffers. For example, data_length 40 and spslength 16 give csd-0 = bytes 0..15
                // and csd-1 = bytes 16..39. When spslength is 0, the whole of data becomes csd-0.
                // Otherwise no codec-specific data is set.
                if (spslength <= 0 || data_length <= 0) {
                    if (spslength == 0 && data_length > 0) {
                        mediaformat.setByteBuffer("csd-0", ByteBuffer.wrap(data, 0, data_length));
                    }
                } else {
                    mediaformat
                            .setByteBuffer("csd-0", ByteBuffer.wrap(data, 0, spslength));
                    mediaformat.setByteBuffer("csd-1",
                            ByteBuffer.wrap(data, spslength, data_length - spslength));
                }

                // No crypto and flags 0 configure the codec as a decoder. With a non-null Surface,
                // frames are drawn there when a buffer is released with render set to true.
                mDecoder.configure(mediaformat, s, null, 0);
            }
            catch (Exception e) {
                Log.e(TAG, "exception catched at configure: " + e.getMessage());
                mExceptionCatched = true;
                mState = MediaCodecMainStates.Stoped;
                return false;
            }
            // The offset is applied to each sample from now on: samples have their first 4 bytes
            // skipped when is_crosspoint is 1.
            if (is_crosspoint != 1) {
                mSampleOff = 0;
            } else {
                mSampleOff = 4;
            }

            if ("HUAWEI P6-T00".equals(Build.MODEL) && "HUAWEI".equals(Build.MANUFACTURER)) {
                mNeedCorrectPts = true;
            } else {
                mNeedCorrectPts = false;
            }

            // Clearing the last timestamp keeps a timestamp from before reconfiguration from
            // clamping the new stream.
            mLastPtsMs = 0;
            mExceptionCatched = false;
        } else {
            return false;
        }

        return true;
    }

    /**
     * Open the media codec.
     *
     * @param codecID
     * @return
     */
    public synchronized boolean Jni_Open(int codecID) {
        Log.d(TAG, "Jni_Open");
        return true;
    }

    /**
     * Add one sample to MediaCodec.
     *
     * @param data
     * @param length
     * @param pts
     * @return pts
     */

    public synchronized int addSample(byte[] data, int length, int pts, int skipped)
    {

        // Queues at most one sample and then drains at most one output buffer, each step waiting
        // up to 10 ms. The result is the drained buffer's timestamp as an int, or 0 when that
        // buffer carries end of stream. It is -1 when no input buffer was free, the sample did not
        // fit, or a generic exception occurred. A length of 0 or less skips input entirely, so the
        // caller can keep draining frames.
        int ret;
        if (length > 0) {
            log("addSample length=" + length + ",pts=" + pts + ",data.length="
                    + data.length);
            // Dumps at most the first five bytes, and only when verbose logging is on.
            for (int i = 0; i < Math.min(data.length, 5); i++) {
                log("addSample data[" + i + "] = " + data[i]);
            }
        }

        if (CheckIfWeCanContinue()) {
            try {
                boolean input_sucess = true;
                if (length <= 0) {
                    // nothing to queue, only drain the output
                    input_sucess = true;
                }
                else {
                    // A negative index means no input buffer came free within 10 ms. The sample is
                    // then not queued, but output is still drained, and the timestamp is replaced
                    // by -1.
                    int index = mDecoder.dequeueInputBuffer(10000);

                    if (index < 0) {
                        input_sucess = false;
                    }
                    else {
                        ByteBuffer buffer = inputBuffers[index];
                        // clear() resets position to 0, so bufferHold measures the full capacity
                        // and buffer.position() after the puts equals the number of bytes written.
                        buffer.clear();
                        int this_length = length - mSampleOff;
                        // AVC samples that begin with the three-byte start code have those three
                        // bytes dropped. When mSampleOff is 0, a four-byte start code is written
                        // in their place. For example, length 100 needs 101 bytes: 00 00 00 01
                        // followed by data[3..99]. When mSampleOff is 4, nothing is prepended and
                        // 97 bytes are needed.
                        if (mMime.equals(MediaFormat.MIMETYPE_VIDEO_AVC) && (data[0] == 0 && data[1] == 0 && data[2] == 1))
                        {
                            // A sample larger than the free space is dropped whole, and the dequeued
                            // input buffer goes back to the codec empty.
                            if (!bufferHold(buffer, length + (mSampleOff > 0 ? 0 : 4) - 3)) {
                                Log.d(TAG, "InputBuffer(total=" + getBufferTotal(buffer)
                                        + ",remain=" + getBufferRemain(buffer)
                                        + ") cannot hold " + (length + (mSampleOff > 0 ? 0 : 4) - 3) + " bytes");
                                mDecoder.queueInputBuffer(index, 0, 0, pts, 0);
                                return -1;
                            }
                            if (mSampleOff <= 0) {
                                // It's mean we need add the nal header
                                byte[] h = new byte[4];
                                h[0] = 0;
                                h[1] = 0;
                                h[2] = 0;
                                h[3] = 1;
                                buffer.put(h, 0, h.length);
                            }
                            buffer.put(data, 3, length - 3);
                        } else { // normal data data
                            // Plain path example: length 100 with mSampleOff 4 copies data[4..99],
                            // which is 96 bytes.
                            if (!bufferHold(buffer, this_length)) {
                                Log.d(TAG, "InputBuffer(total=" + getBufferTotal(buffer)
                                        + ",remain=" + getBufferRemain(buffer)
                                        + ") cannot hold " + this_length + " bytes");
                                mDecoder.queueInputBuffer(index, 0, 0, pts, 0);
                                return -1;
                            }
                            buffer.put(data, mSampleOff, this_length);
                        }
                        // Check END_OF_STREAM
                        if (mMime.equals(MediaFormat.MIMETYPE_VIDEO_AVC) && length > 4 && data[2] == 0 && data[3] == 1 && data[4] == 24) {
                            // a NAL header byte of 24 after a four-byte start code signals the end of
                            // the stream
                            Log.d(TAG, "InputBuffer BUFFER_FLAG_END_OF_STREAM");
                            // Queued with size 0 and timestamp 0, so the bytes just copied are
                            // discarded and only the flag reaches the codec.
                            mDecoder.queueInputBuffer(index, 0, 0, 0,
                                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        } else {
                            // The size is what was written, which differs from this_length when a
                            // three-byte start code was replaced.
                            mDecoder.queueInputBuffer(index, 0, buffer.position(), pts, 0);
                        }
                    }
                }

                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                // Drains one output buffer per call, so frames come back at the rate samples are
                // added.
                int outindex = mDecoder.dequeueOutputBuffer(info, 10000);
                switch (outindex) {
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                        // The array is refetched so that later output indices address the codec's
                        // current buffers.
                        outputBuffers = mDecoder.getOutputBuffers();
                        break;
                    // For these INFO_ codes no buffer was dequeued, so the BufferInfo stays as
                    // freshly constructed and its timestamp field is what ret reads below.
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                        break;
                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                        break;
                    default: {
                        // skipped == 0 renders the frame to the configured Surface. Any other
                        // value returns the buffer without drawing it.
                        mDecoder.releaseOutputBuffer(outindex, skipped == 0 ? true : false);
                        break;
                    }
                }
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
                    // On the corrected device, only forward jumps of more than 500 are replaced.
                    // For example, with a last value of 1000, a new value of 1600 becomes 1000 and
                    // a new value of 1400 passes unchanged. dequeueOutputBuffer uses the absolute
                    // difference instead.
                    ret = input_sucess ? (int) info.presentationTimeUs : DEFAULT_VALUE;
                    if (mNeedCorrectPts) {
                        if (mLastPtsMs != 0 && ret - mLastPtsMs > 500) {
                            ret = mLastPtsMs;
                        }
                    }
                    // 0 and -1 are not stored, so they never become the fallback value.
                    if (ret != 0 && ret != DEFAULT_VALUE) {
                        mLastPtsMs = ret;
                    }
                }
                else {
                    ret = 0;
                }
            }
            catch (IllegalStateException e) {
                Log.e(TAG, "exception catched at addSample: " + e);
                mExceptionCatched = true;
                mState = MediaCodecMainStates.Stoped;
                ret = ILLEGAL_STATE;
            }
            catch (Exception e) {
                Log.e(TAG, "exception catched at addSample: " + e);
                mExceptionCatched = true;
                mState = MediaCodecMainStates.Stoped;
                ret = DEFAULT_VALUE;
            }
        } else {
            ret = ERROR_RETURN;
        }
        return ret;
    }

    /**
     * Free space runs from position to capacity. After clear() this is the whole capacity. A null
     * buffer returns false, which sends callers down the drop path.
     */
    public boolean bufferHold(ByteBuffer buffer, int length) {
        boolean result = false;
        if (buffer != null) {
            int emptyBytes = buffer.capacity() - buffer.position();
            if (emptyBytes >= length)
                result = true;
        }
        return result;
    }

    @SuppressLint("DefaultLocale")
    public synchronized boolean createByCodecName(String mime)
    {
        try {
            // The file's presence alone enables verbose logging. Failure to check it is printed
            // and ignored.
            File log_flag_file = new File(Environment.getExternalStorageDirectory() + "/puma/puma_debug");
            if (log_flag_file.exists()) {
                Log.v("CLog", "puma_debug on sdcard detected");
                log_flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "mime=" + mime);
        MediaCodecInfo info = null;

        // mMime is stored before the search, so it stays set even when no decoder matches.
        mMime = mime;
        try {
            // Picks the first non-encoder in codec-list order that lists the mime type exactly.
            // Names containing "OMX.google" are skipped, as are names containing "OMX.SEC" that
            // also contain "sw" ignoring case.
            for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
                MediaCodecInfo curInfo = MediaCodecList.getCodecInfoAt(i);
                if (curInfo.isEncoder()) {
                    continue;
                }
                String[] types = curInfo.getSupportedTypes();
                Log.d(TAG, "types.length=" + types.length);
                Log.d(TAG, "curInfo.getName()=" + curInfo.getName());
                if (curInfo.getName().contains("OMX.google") ||
                        (curInfo.getName().contains("OMX.SEC") &&
                                curInfo.getName().toLowerCase().contains("sw")))
                {
                    // Make choice of decoder
                    // do not use those decoders that are sw decoders
                    continue;
                }
                for (int j = 0; j < types.length; j++) {
                    Log.d(TAG, "types[j]=" + types[j]);
                    if (types[j].equals(mime)) {
                        info = curInfo;
                        break;
                    }
                }
                if (info != null)
                    break;
            }
            // With no match, the method returns false without creating a decoder or touching
            // mDecoder or the failure flag.
            if (info == null)
                return false;
            Log.d(TAG, "info.getName()=" + info.getName());
            // Stoped here means created but not yet started, so Close will skip stop().
            mDecoder = MediaCodec.createByCodecName(info.getName());
            mState = MediaCodecMainStates.Stoped;
        } catch (Exception e) {
            Log.e(TAG, "exception catched at createDecoderByType: " + e.getMessage());
            mExceptionCatched = true;
            return false;
        }
        mExceptionCatched = false;
        return true;
    }

    /**
     * Transmite input data to MediaCodec
     *
     * @param data
     * @param length
     * @param pts
     * @return succ or fail.
     */
    public synchronized boolean dequeueInputBuffer(byte[] data, int length, int pts) {

        // Non-blocking counterpart of the input half of addSample: it uses a zero timeout and
        // never drains output. It returns true only when a buffer was queued, including an empty
        // end-of-stream buffer. It returns false for a non-positive length, no free buffer, a
        // sample that does not fit, an exception, or a refused gate. The start-code rewriting
        // matches addSample.
        boolean ret;
        if (CheckIfWeCanContinue()) {
            if (length > 0) {
                try {

                    int index = mDecoder.dequeueInputBuffer(0);

                    if (index < 0) {
                        ret = false;
                    } else {
                    ByteBuffer buffer = inputBuffers[index];

                    buffer.clear();

                    int this_length = length - mSampleOff;

                    if (mMime.equals(MediaFormat.MIMETYPE_VIDEO_AVC) && (data[0] == 0 && data[1] == 0 && data[2] == 1))
                    {
                        if (!bufferHold(buffer, length + (mSampleOff > 0 ? 0 : 4) - 3)) {
                            Log.d(TAG, "InputBuffer(total=" + getBufferTotal(buffer)
                                    + ",remain=" + getBufferRemain(buffer)
                                    + ") cannot hold " + (length + (mSampleOff > 0 ? 0 : 4) - 3) + " bytes");
                            mDecoder.queueInputBuffer(index, 0, 0, pts, 0);
                            return false;
                        }
                        if (mSampleOff <= 0) {
                            // It's mean we need add the nal header
                            byte[] h = new byte[4];
                            h[0] = 0;
                            h[1] = 0;
                            h[2] = 0;
                            h[3] = 1;
                            buffer.put(h, 0, h.length);
                        }
                        buffer.put(data, 3, length - 3);
                    } else { // normal data data
                        if (!bufferHold(buffer, this_length)) {
                            Log.d(TAG, "InputBuffer(total=" + getBufferTotal(buffer)
                                    + ",remain=" + getBufferRemain(buffer)
                                    + ") cannot hold " + this_length + " bytes");
                            mDecoder.queueInputBuffer(index, 0, 0, pts, 0);
                            return false;
                        }
                        buffer.put(data, mSampleOff, this_length);
                    }
                    // Check END_OF_STREAM
                    if (this_length == 6 && (data[0] == 0 && data[1] == 0 && data[2] == 0 && data[3] == 1 && data[4] == 24 && data[5] == 2)) {
                        Log.d(TAG, "InputBuffer BUFFER_FLAG_END_OF_STREAM");
                        mDecoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    } else {
                        mDecoder.queueInputBuffer(index, 0, buffer.position(), pts, 0);
                    }
                    }

                    // Reached only with index >= 0, so this is true here. The index < 0 branch set
                    // false before reaching it.
                    ret = index >= 0;
                }
                catch (IllegalStateException e) {
                    Log.e(TAG, "exception catched at dequeueInputBuffer: " + e);
                    mExceptionCatched = true;
                    mState = MediaCodecMainStates.Stoped;
                    ret = false;
                }
                catch (Exception e) {
                    Log.e(TAG, "exception catched at dequeueInputBuffer: " + e);
                    mExceptionCatched = true;
                    mState = MediaCodecMainStates.Stoped;
                    ret = false;
                }
            } else {
                Log.d(TAG, "dequeueInputBuffer length=" + length);
                ret = false;
            }
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Polls one output buffer with zero timeout and returns its timestamp as an int. It returns -1
     * for INFO_ codes, a refused gate or a generic exception, and -2 for IllegalStateException.
     * The buffer is not released here: its index is kept for the caller's following
     * releaseOutputBuffer call.
     */
    public synchronized int dequeueOutputBuffer()
    {
        int outindex;
        if (CheckIfWeCanContinue())
        {
            try {
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                mDequeueOutputBufferIndex = mDecoder.dequeueOutputBuffer(info, 0);
                switch (mDequeueOutputBufferIndex) {
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    Log.d(TAG, "INFO_OUTPUT_BUFFERS_CHANGED");
                    outputBuffers = mDecoder.getOutputBuffers();
                    outindex = DEFAULT_VALUE;
                    break;
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    Log.d(TAG, "New format " + mDecoder.getOutputFormat());
                    outindex = DEFAULT_VALUE;
                    break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    log("dequeueOutputBuffer try again later!");
                    outindex = DEFAULT_VALUE;
                    break;
                default:
                    outindex = (int) info.presentationTimeUs;
                    break;
                }
                // The correction uses the absolute difference, so backward jumps are clamped too.
                // For example, with a last value of 1000, a new value of 300 differs by 700 and
                // becomes 1000. On end of stream, the buffer's timestamp is returned with neither
                // correction nor storing.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
                    if (mNeedCorrectPts) {
                        if (outindex != DEFAULT_VALUE && mLastPtsMs != 0 && Math.abs(outindex - mLastPtsMs) > 500) {
                            outindex = mLastPtsMs;
                        }
                    }
                    if (outindex > 0) {
                        mLastPtsMs = outindex;
                    }
                } else {
                    Log.d(TAG, "dequeueOutputBuffer BUFFER_FLAG_END_OF_STREAM");
                }
            } catch (IllegalStateException e) {
                Log.e(TAG, "exception catched at dequeueOutputBuffer: " + e);
                mExceptionCatched = true;
                mState = MediaCodecMainStates.Stoped;
                outindex = ILLEGAL_STATE;

            } catch (Exception e) {
                Log.e(TAG, "exception catched at dequeueOutputBuffer: " + e);
                mExceptionCatched = true;
                mState = MediaCodecMainStates.Stoped;
                outindex = DEFAULT_VALUE;
            }
        } else {
            outindex = DEFAULT_VALUE;
        }

        return outindex;
    }

    public synchronized boolean flush() {
        Log.d(TAG, "flush");
        if (CheckIfWeCanContinue()) {
            try {
                // Indices dequeued before the flush stop being valid, so the saved index is reset
                // and releaseOutputBuffer does nothing until the next dequeue.
                mDequeueOutputBufferIndex = DEFAULT_VALUE;
                mDecoder.flush();
                // The cached arrays come from start. Only their positions and limits are reset;
                // the codec keeps ownership.
                for (int i = 0; i < inputBuffers.length; i++) {
                    if (inputBuffers[i] != null)
                        ((Buffer) inputBuffers[i]).clear();
                }
                for (int i = 0; i < outputBuffers.length; i++) {
                    if (outputBuffers[i] != null)
                        ((Buffer) outputBuffers[i]).clear();
                }
            } catch (Exception e) {
                Log.e(TAG, "exception catched at flush: " + e.getMessage());
                mExceptionCatched = true;
                mState = MediaCodecMainStates.Stoped;
                return false;
            }
            // Resetting the timestamp lets the first frame after a seek pass uncorrected.
            mLastPtsMs = 0;
            mExceptionCatched = false;
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Free the resource
     *
     * @return success or fail
     */
    public synchronized boolean Close() {

        // A null decoder returns false. Otherwise the buffers are cleared, stop() runs only when
        // Executing, and release() follows. If anything throws, release() is attempted again, the
        // decoder is still dropped, and false is returned.
        Log.d(TAG, "Close");
        if (mDecoder != null) {
            try {
                // The arrays are null when start() was never reached or failed.
                for (int i = 0; inputBuffers != null && i < inputBuffers.length; i++) {
                    if (inputBuffers[i] != null)
                        ((Buffer) inputBuffers[i]).clear();
                }
                for (int i = 0; outputBuffers != null && i < outputBuffers.length; i++) {
                    if (outputBuffers[i] != null)
                        ((Buffer) outputBuffers[i]).clear();
                }
                inputBuffers = null;
                outputBuffers = null;
                // stop() applies only to a started codec, so a decoder that was configured but
                // never started goes straight to release().
                if (mState == MediaCodecMainStates.Executing) {
                    mDecoder.stop();
                }
                mDecoder.release();
                mState = MediaCodecMainStates.Released;
            } catch (Exception e) {
                mDecoder.release();
                mState = MediaCodecMainStates.Released;
                Log.e(TAG, "exception catched at close: " + e.getMessage());
                mDecoder = null;
                mExceptionCatched = true;
                return false;
            }

            // Clearing the mime and decoder forces createByCodecName before any further use.
            mMime = null;
            mDecoder = null;
            mExceptionCatched = false;
        } else {
            Log.e(TAG, "Close: decoder is null");
            return false;
        }
        return true;
    }

    /**
     * Get remained space of an aviable ByteBuffer
     *
     * @param buffer avaiable ByteBuffer
     * @return remained space
     */
    public int getBufferRemain(ByteBuffer buffer) {
        // Same free-space measure as bufferHold. Null gives 0. Used only in the log messages for
        // samples that do not fit.
        if (buffer != null) {
            int capacity = buffer.capacity();
            int position = buffer.position();
            return capacity - position;
        }
        return 0;
    }

    /**
     * Get Total size of an aviable ByteBuffer
     *
     * @param buffer avaiable ByteBuffer
     * @return total size of the ByteBuffer
     */
    public int getBufferTotal(ByteBuffer buffer) {
        if (buffer != null) {
            return buffer.capacity();
        }
        return 0;
    }

    /**
     * Start the MediaCodec
     *
     * @return success or fail
     */
    public synchronized boolean start() {
        // Must follow ConfigureMediaCodec. The buffer arrays are fetched after start() because the
        // dequeue calls index into them. A failure leaves the state Stoped and sets the failure
        // flag.
        Log.d(TAG, "Start");
        if (CheckIfWeCanContinue()) {
            try
            {
                mDecoder.start();
                inputBuffers = mDecoder.getInputBuffers();
                outputBuffers = mDecoder.getOutputBuffers();
                mState = MediaCodecMainStates.Executing;
            }
            catch (Exception e)
            {
                Log.e(TAG, "exception catched at start: " + e.getMessage());
                mExceptionCatched = true;
                mState = MediaCodecMainStates.Stoped;
                return false;
            }
            mExceptionCatched = false;
            return true;
        }
        else {
            return false;
        }
    }

    public synchronized void releaseOutputBuffer(boolean render)
    {
        // render is inverted before reaching the codec: true releases the saved buffer without
        // drawing it, which is why it logs "drop", and false draws it. A negative saved index is
        // only logged and not released.
        if (CheckIfWeCanContinue()) {
            try {
                if (render) {
                    Log.d(TAG, "releaseOutputBuffer drop");
                }
            if (mDequeueOutputBufferIndex < 0) {
                log("releaseOutputBuffer index(" + mDequeueOutputBufferIndex + ") is wrong");
            } else {
                mDecoder.releaseOutputBuffer(mDequeueOutputBufferIndex, render ? false : true);
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "exception catched at releaseOutputBuffer: " + e);
            mExceptionCatched = true;
            mState = MediaCodecMainStates.Stoped;
        } catch (Exception e) {
            Log.e(TAG, "exception catched at releaseOutputBuffer: " + e);
            mExceptionCatched = true;
            mState = MediaCodecMainStates.Stoped;
        }
        }
    }

}
