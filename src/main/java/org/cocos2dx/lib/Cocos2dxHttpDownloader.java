/*
 * Serves native download requests through an image provider and a file downloader. Each request
 * starts on the Android UI thread. Every result is posted back to the GL thread, where a native
 * callback receives the task and callback ids, an error code (0 success, 1 failure) and the data.
 * Images arrive as raw bytes with their length through nativeOnFinishWithSize. Files arrive as
 * their resulting path in UTF-8 bytes through nativeOnFinish. Both services are cached in static
 * fields and reinitialized when the library hands out a different instance.
 */
package org.cocos2dx.lib;

import android.graphics.Bitmap;
import android.util.Log;

import com.norlelor.download.DownloaderAPI;
import com.norlelor.download.base.FileRequest;
import com.norlelor.download.base.IDownloader;
import com.norlelor.download.base.IFileCallback;
import com.norlelor.imageprovider.ImageProviderApi;
import com.norlelor.imageprovider.base.IImageByteArrayCallback;
import com.norlelor.imageprovider.base.IImageProvider;
import com.norlelor.imageprovider.base.ImageRequest;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 *	run on cocos2d-x gl thread and ui thread. 
 */
public class Cocos2dxHttpDownloader
{
	/**
	 * Read only by lazyInitImgProvider as the provider's thread count, so a change takes effect at
	 * the next reinitialization.
	 */
	private static	int					maxProcessingTasks = 3;
	/**
	 * Cached instances, compared against the library's current ones on every use.
	 */
	private static	IImageProvider		imageProvider = null;
	private static	IDownloader			downloader = null;

	public static void cancelAllDownloadTask(final int taskId) {
		// Ignores taskId and stops every image-provider task; file loads from createFileTask are
		// not stopped here.
		ImageProviderApi.getImageProvider().stopAllTasks();  
	}
	
	public static void cancelDownloadTask(final int taskId, final int callbackId) {
	}
	
	public static void createDownloadTask(final int taskId, final int callbackId,
			final String url) {
		
		// Loading starts on the UI thread, and each callback hops to the GL thread before calling
		// into native code.
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ImageRequest request = new ImageRequest(url);			
		        lazyInitImgProvider().loadImage(request, new IImageByteArrayCallback() {
		            
		            @Override
		            public void onSuccess(ImageRequest request, final byte[] bytes) {
						Cocos2dxHelper.runOnGLThread(new Runnable() {
							public void run() {
								Log.v("ets >>  ", "bytes  " + bytes.length);
								// Success is error code 0 with an empty message, and the byte
								// count is passed alongside the array.
								nativeOnFinishWithSize(taskId, callbackId, 0, "", bytes.length, bytes);
								}
							});
		            }
		            
		            @Override
		            public void onFailure(ImageRequest request, Exception exception) {
		            	Cocos2dxHelper.runOnGLThread(new Runnable() {
							public void run() {
								Log.v("ets >>  ", "bytes  failure");

								// Failure is error code 1 with zero size and null data.
								nativeOnFinishWithSize(taskId, callbackId, 1, "eee", 0, null);
			            		}
			            	});
		            }
		        });
			}});
	}
	
	public static void createDownloadTasks(final int taskId, final int callbackId, final String urls) {
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// urls is a semicolon-separated list, so "a.png;b.png" gives two requests; every
				// callback carries the same taskId and callbackId.
				String[] strArry = urls.split(";");
				if(strArry.length > 0 ) {
					List<ImageRequest> requests = new ArrayList<ImageRequest>();
					for (String url : strArry) {
						ImageRequest request = new ImageRequest(url);
						requests.add(request);
					}
					lazyInitImgProvider().loadImages(requests, new IImageByteArrayCallback() {
						
						@Override
						public void onSuccess(ImageRequest request, final byte[] bytes ) {
							Cocos2dxHelper.runOnGLThread(new Runnable() {
								public void run() {
									Log.v("ets >>  ", "bytes  " + bytes.length);
									nativeOnFinishWithSize(taskId, callbackId, 0, "", bytes.length, bytes);
									}
								});
						}
						
						@Override
						public void onFailure(ImageRequest request, Exception exception) {
							Cocos2dxHelper.runOnGLThread(new Runnable() {
								public void run() {
									Log.v("ets >>  ", "bytes  failure");

									nativeOnFinishWithSize(taskId, callbackId, 1, "eee", 0, null);
				            		}
				            	});
						}
					});
				}
			}});
	}
	public static void setMaxProcessingTasks(final int taskId, final int maxProcessingTasks) {
		// Clamped to at least 1, so 0 or -2 becomes 1; taskId is ignored.
		Cocos2dxHttpDownloader.maxProcessingTasks = Math.max(1, maxProcessingTasks);
	}
	
	public static void setConnectTimeout(final int taskId, final int timeout) {
	}	
	public static void setTimeOut(final int taskId, final int timeout) {
	}
	
	public static void createFileTask(final int taskId, final int callbackId, final String filePath) {
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FileRequest request = new FileRequest(filePath);				
				lazyInitFileProvider().loadFile(request, new IFileCallback() {
		            
					public void onSuccess(FileRequest request, final String path) {
						Cocos2dxHelper.runOnGLThread(new Runnable() {
							public void run() {
								// The native side takes byte[], so the resulting path is sent as
								// UTF-8 bytes.
								nativeOnFinish(taskId, callbackId, 0, "", path.getBytes(Charset.forName("UTF-8")));
								}
							});
		            }
		            
		            @Override
		            public void onFailure(FileRequest request, final Exception exception) {
		            	Cocos2dxHelper.runOnGLThread(new Runnable() {
							public void run() {
								// Error code 1 with the exception's message, which
								// Throwable.getMessage may return as null.
								nativeOnFinish(taskId, callbackId, 1, exception.getMessage(), null);
			            		}
			            	});
		            }
		        });
			}});
	}
	
	public static native void nativeOnFinishWithSize(int taskId, int callbackId, int errorCode,
			String errorMessage, int rawcodesize, byte[] data);
	public static native void nativeOnFinish(int taskId, int callbackId, int errorCode,
			String errorMessage, byte[] data);
	public static IDownloader lazyInitFileProvider() {
		// Reinitializes when nothing is cached or the library now returns a different instance,
		// calling initialize with the current activity each time.
		if (downloader == null || downloader != DownloaderAPI.getDownloader() ) {
			downloader = DownloaderAPI.getDownloader();
			DownloaderAPI.getDownloader().initialize(Cocos2dxHelper.getActivity());
		}
		return downloader;
	}
	public static IImageProvider lazyInitImgProvider() {
		if (imageProvider == null || imageProvider != ImageProviderApi.getImageProvider() ) {
			imageProvider = ImageProviderApi.getImageProvider();
			// Pending tasks are stopped before reinitializing. The memory cache is then 5 * 1024 *
			// 1024 = 5,242,880 bytes and the bitmap pool 3,145,728 bytes. RGB_565 decodes at 2
			// bytes per pixel.
			ImageProviderApi.getImageProvider().stopAllTasks();
			ImageProviderApi.getImageProvider().initialize(Cocos2dxHelper.getActivity());
			ImageProviderApi.getImageProvider().setMemoryCacheSize(5 * 1024 * 1024);
			ImageProviderApi.getImageProvider().setBitmapPoolSize(3 * 1024 * 1024);
			ImageProviderApi.getImageProvider().setThreadSize(Cocos2dxHttpDownloader.maxProcessingTasks);
			ImageProviderApi.getImageProvider().setEnableDebugLog(true);
			ImageProviderApi.getImageProvider().setDecodeConfig(Bitmap.Config.RGB_565);
		}
		return imageProvider;
	}
}
