/*
 * Drives one Android MediaCodec audio decoder kept in static fields and queues its decoded output
 * for a separate reader. A caller first creates the decoder by MIME type with createByCodecName,
 * then sets its format with ConfigureMediaCodec, then calls start, which fetches the codec's input
 * and output buffer arrays. Each addSample call feeds one compressed frame and takes at most one
 * output buffer, which setPCM pushes onto MPcmData; getPCM pops the oldest entry. setPCM and
 * getPCM lock the class, and so does the clearing of the queue in flush and Close, so the queue
 * can be filled and drained from different threads.
 */
package com.norvabex.player.nativemediaplayer;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * Static wrapper around a single MediaCodec audio decoder. Each decoded output buffer is wrapped
 * in a PCMData and pushed onto MPcmData, and getPCM takes the oldest one from it.
 */
@SuppressLint("NewApi")
public class AudioMediaCodec
{
	private static final String TAG = "AudioMediaCodec";
	private static final String SAMPLE = Environment.getExternalStorageDirectory() + "/updatestream/st_300k.flv";
	/**
	 * Timeout for each dequeueInputBuffer and dequeueOutputBuffer call, in microseconds: 10000 µs
	 * waits up to 10 ms before giving up.
	 */
	final static long kTimeOutUs = 10000;

	/**
	 * Created only by a successful createByCodecName and set to null by Close; while it is null,
	 * setPCM drops output and getPCM returns null.
	 */
	static Stack<PCMData> MPcmData = null;
	private static MediaCodec decoder = null;
	/**
	 * Both arrays come from the codec in start and are indexed by the buffer indices the dequeue
	 * calls return, so they must belong to the running codec.
	 */
	static ByteBuffer[] inputBuffers = null;
	static ByteBuffer[] outputBuffers = null;
	static boolean log_flag = true;
	private static void log(String text){
        if(log_flag) {
            Log.d(TAG, text);
        }
    }
	
	public static interface Stack<T>{
		public int length();
		public void clear();
		public boolean push(T t);
		public T pop();
		public boolean isEmpty();
	}
	/**
	 * A growable array despite the Stack name: push appends at the end and pop takes from index 0,
	 * so entries come out first-in first-out.
	 */
	public static class ArrayStack<T> implements Stack<T>{
		private Object[] objs;
		private int size;
		
		public ArrayStack() {
			objs = new Object[16];
			size = 0;
		}
		
		private void resize() {
			// Grows by half plus one, with integer division: 16 slots become 25, then 38. Old
			// slots are nulled as they are copied.
			Object[] newObjs = new Object[objs.length * 3/2 + 1];
			for (int i = 0; i < size; i++) {
				newObjs[i] = objs[i];
				objs[i] = null;
			}
			objs = newObjs;
		}

		@Override
		public int length(){
			return size;
		}
		@Override
		public void clear() {
			for (int i = 0; i < size; i++) {
				objs[i] = null;
			}
			size = 0;
		}

		@SuppressWarnings("unchecked")
		@Override
		public T pop() {
			if (size == 0)
				return null;
			// The oldest entry comes out first, so getPCM hands back decoded buffers in order.
			T first = (T) objs[0];
			// Shifts the remaining entries down one slot, so each pop costs time in proportion to
			// size; with size 3, two entries move, size becomes 2 and the freed last slot is
			// nulled.
			System.arraycopy(objs, 1, objs, 0, --size);
			objs[size] = null;
			return first;
		}

		@Override
		public boolean isEmpty() {
			return size == 0;
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("ArrayStack: [");
			for (int i = 0; i < size; i++) {
				sb.append(objs[i].toString());
				if (i != size - 1)
					sb.append(", ");
			}
			sb.append("]");
			return sb.toString();
		}

		@Override
		public boolean push(T t) {
			// The array grows when full, so push never refuses an entry and always returns true.
			if (size >= objs.length)
				resize();
			objs[size++] = t;
			return true;
		}
	}
	
	/**
	 * Synchronized on the class like getPCM, so a push cannot interleave with a pop or with the
	 * clearing in flush and Close.
	 */
	private static synchronized void setPCM(ByteBuffer data, int size)
	{	     
		if (MPcmData != null)
			MPcmData.push(new PCMData(data, size));
	}
	
	public native void Start();	
	
	/**
	 * Returns a PCMData when one is queued, and null when the queue is empty or has not been
	 * created.
	 */
	public static synchronized Object getPCM(){
		return MPcmData != null? MPcmData.pop(): null;
    }

	public static boolean Jni_Open(int args)
	{
		// Ignores args and only logs; it always returns true.
		Log.d(TAG, "Jni_Open");
		
		return true;
	}
	
	/**
	 * Stops and releases the decoder and drops all queued output; a new createByCodecName is
	 * needed before decoding again.
	 */
	public static boolean Close()
	{
		try {
			Log.d(TAG, "Close");
			
			if(decoder != null) {
				// The arrays are null when start() never succeeded.
				for (int i = 0; inputBuffers != null && i < inputBuffers.length; i++) {
					if (inputBuffers[i] != null)
						inputBuffers[i].clear();
				}
				
				for (int i = 0; outputBuffers != null && i < outputBuffers.length; i++) {
					if (outputBuffers[i] != null)
						outputBuffers[i].clear();
				}
				
				inputBuffers = null;
				outputBuffers = null;
				
				decoder.stop();
				decoder.release();
				decoder = null;
				
				// Nulling the queue under the class lock means a getPCM call in progress finishes
				// first, and a later one returns null instead of reading a cleared queue.
				synchronized (AudioMediaCodec.class) {
					MPcmData.clear();
					MPcmData = null;
				}
			} else {	
				Log.d(TAG, "Close error");
			}
		} catch (Exception e) {
            Log.e(TAG, "exception catched at close : " + e.getMessage());
            return false;
        }
		
		return true;
	}
	

	private static void writeFileToSD(byte[] buffer) {
		String state = Environment.getExternalStorageState();
	
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			Log.d("TestFile", "SD card is not avaiable/writeable right now.");
			return;
		}
	
		try {
			String pathName = "/mnt/sdcard/updatestream/";
			String fileName = "file.data";
			File path = new File(pathName);
			File file = new File(pathName + fileName);
			if( !path.exists()) {
				Log.d("TestFile", "Create the path:" + pathName);
				path.mkdir();
			}
			if( !file.exists()) {
				Log.d("TestFile", "Create the file:" + fileName);
				file.createNewFile();
			}
			FileOutputStream stream = new FileOutputStream(file);
			stream.write(buffer);            
			stream.close();
		} catch(Exception e) {
			Log.e("TestFile", "Error on writeFilToSD.");
			e.printStackTrace();
		}
	}
	
	/**
	 * Needs a decoder from createByCodecName; returns false if there is none or if the codec
	 * throws.
	 */
	public static boolean start()
	{
		try {
			Log.d(TAG, "Start");
	
			if(decoder != null) {
				decoder.start();
				
				// The buffer arrays are fetched only after the codec has started, because
				// addSample indexes into them with the indices the codec hands out.
				inputBuffers = decoder.getInputBuffers();
				outputBuffers = decoder.getOutputBuffers();
			} else {
				Log.d(TAG, "Start error");
				return false;
			}
		} catch (Exception e) {
            Log.e(TAG, "exception catched at start: " + e.getMessage());
            return false;
        }
		
		return true;
	}
	
	/**
	 * Feeds one compressed frame and collects at most one decoded buffer per call. Returns the
	 * input buffer index (0 or more) when the frame was queued, a negative value when no input
	 * buffer was free within the timeout, and 0 if anything threw, so 0 alone does not tell
	 * success from failure.
	 */
	public static int addSample(byte[] data, int size, int presentationTimeMs)
	{
		int dequeueOutputBufIndex = 0;
		int inputBufIndex = 0;
		try {
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();;
			
			inputBufIndex = decoder.dequeueInputBuffer(kTimeOutUs);
		    if (inputBufIndex >= 0) {
		    	ByteBuffer inputBuf = inputBuffers[inputBufIndex];
			    inputBuf.clear();
			    
				inputBuf.put(data, 0, size);
		        // Timestamps arrive in milliseconds and the codec takes microseconds: 40 ms
		        // becomes 40000 µs.
		        decoder.queueInputBuffer(inputBufIndex, 0 /* offset */, size, presentationTimeMs * 1000, 0);
		    } else {
		    	Log.d(TAG,"inputBufIndex " + inputBufIndex);
				// With no free input buffer the frame is not queued, and the codec is flushed,
				// which discards its pending input and output.
				decoder.flush();
		    }
		    
		    // Output is polled even when this frame was not queued, so buffers from earlier frames
		    // can still be drained.
		    dequeueOutputBufIndex = decoder.dequeueOutputBuffer(info, kTimeOutUs);
		    if (dequeueOutputBufIndex >= 0) {
		    	ByteBuffer outputBuf = outputBuffers[dequeueOutputBufIndex];
			    // Pushes info.size bytes from the buffer before the buffer is cleared and handed
			    // back to the codec.
			    setPCM(outputBuf, info.size);
			    outputBuf.clear();

			    decoder.releaseOutputBuffer(dequeueOutputBufIndex, false /* render */);

			    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
	                Log.d(TAG,"saw output EOS.");
	            }
		    } else if (dequeueOutputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
	            // After this notice the old indices no longer match, so the cached array is
	            // replaced before the next lookup.
	            outputBuffers = decoder.getOutputBuffers();
	            Log.d(TAG,"output buffers have changed.");
	        } else if (dequeueOutputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
	            MediaFormat oformat = decoder.getOutputFormat();
	            Log.d(TAG,"output format has changed to " + oformat);
	        } else {
	            Log.d(TAG,"dequeueOutputBuffer returned " + dequeueOutputBufIndex);
	        }
		} catch (Exception e) {
            Log.e(TAG, "exception catched at createDecoderByType: " + e.getMessage());
            return 0;
        }
		
		// This is the index or negative status from dequeueInputBuffer, not the result of the
		// output step.
		return inputBufIndex;
	}
	
	/**
	 * Scans every codec on the device, skips encoders and logs each supported type while matching
	 * mime exactly.
	 */
	public static boolean createByCodecName(String mime)
	{
		Log.d(TAG, "createByCodecName mime=" + mime);
		try {
			MediaCodecInfo info = null;
			
			// the last matching decoder wins
			for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
				MediaCodecInfo curInfo = MediaCodecList.getCodecInfoAt(i);
				
				if (curInfo.isEncoder())
					continue;
				
			    String[] types = curInfo.getSupportedTypes();
			    
			    Log.d(TAG, "types.length=" + types.length);
				Log.d(TAG, "curInfo.getName()=" + curInfo.getName());
			    
			    for (int j = 0; j < types.length; j++) {
			    	Log.d(TAG, "types[j]=" + types[j]);
			    	
			    	if(types[j].equals(mime)) {
			    		info = curInfo;
			    	}
				}
			}
			
			// No decoder supports the type; decoder and MPcmData are left as they were.
			if(info == null) {
				return false;
			}
			
			Log.d(TAG, "info.getName()=" + info.getName());
			decoder = MediaCodec.createByCodecName(info.getName());
		} catch (Exception e) {
            Log.e(TAG, "exception catched at createDecoderByType: " + e.getMessage());
            return false;
        }
		
		// Each successful creation makes a fresh queue and replaces any earlier one.
		MPcmData = new ArrayStack<PCMData>();
		
		return true;
	}
	
	/**
	 * Builds the audio format from the mime, rate and channel count and applies it to the decoder
	 * made by createByCodecName; if there is no decoder, the call throws inside the try and false
	 * is returned.
	 */
	public static boolean ConfigureMediaCodec(int sample_rate, int channel_count, byte[] data, int length, String decoderByType)
	{	
		try {
			Log.d(TAG, "ConfigureMediaCodec" +
					" sample_rate=" + sample_rate +
					",channel_count=" + channel_count +
					",length=" + length +
					",decoderByType=" + decoderByType);
		
			MediaFormat format = MediaFormat.createAudioFormat(decoderByType, sample_rate, channel_count);
			
			// The first length bytes of data become the codec-specific data csd-0; with length 0
			// or less none is set.
			if (length > 0) {
				ByteBuffer buffer = ByteBuffer.wrap(data, 0, length);
				format.setByteBuffer("csd-0", buffer);
			}
			
			decoder.configure(format, null, null, 0);
		} catch (Exception e) {
            Log.e(TAG, "exception catched at ConfigureMediaCodec: " + e.getMessage());
            return false;
        }
		
		return true;
	}

	/**
	 * Both buffer arrays are read without a null check, so start must have run; otherwise the
	 * exception is caught and false is returned. Queued PCM is dropped too, so getPCM returns null
	 * until new output arrives.
	 */
	public static boolean flush()
	{
		try {
			if(decoder != null) {			
				decoder.flush();
				
				for (int i = 0; i < inputBuffers.length; i++) {
					if (inputBuffers[i] != null)
						inputBuffers[i].clear();
				}
				
				for (int i = 0; i < outputBuffers.length; i++) {
					if (outputBuffers[i] != null)
						outputBuffers[i].clear();
				}
				
				synchronized (AudioMediaCodec.class) {
					MPcmData.clear();
				}
				
			} else {			
				Log.d(TAG, "flush error");
				return false;
			}
		} catch (Exception e) {
            Log.e(TAG, "exception catched at flush: " + e.getMessage());
            return false;
        }
		
		return true;
	}
}
