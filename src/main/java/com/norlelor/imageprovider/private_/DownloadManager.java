/*
 * Opens an HttpURLConnection with 15-second connect and read limits, copies the body through an 8
 * KB buffer into one ByteArrayOutputStream, and disconnects in a finally block before calling
 * back.
 */
package com.norlelor.imageprovider.private_;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into memory on the calling thread, then reports to the callback: the result
 * and the bytes, or the exception (an HTTP status other than 2xx counts as one).
 */
public class DownloadManager {
	private static final DownloadManager sInstance = new DownloadManager();

	public interface DownloadCallback {
		void onCompleted(Exception exception, Object result, Object stream);
	}

	public static DownloadManager getInstance() {
		return sInstance;
	}

	public void download(DownloadRequest request, DownloadCallback callback) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DownloadResult result = null;
		Exception error = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			try {
				int code = conn.getResponseCode();
				// code / 100 keeps the first digit: 200 and 204 pass, while 304 and 404 throw.
				if (code / 100 != 2) {
					throw new IOException("HTTP " + code + " for " + request.getUrl());
				}
				InputStream in = conn.getInputStream();
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					baos.write(buf, 0, n);
				}
				in.close();
				// Built only after the body is read, so the result is null whenever an exception
				// is set.
				result = new DownloadResult(request.getUrl(), code, baos.size());
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			error = e;
		}
		// Always reached, once per call. On failure the stream may already hold part of the body.
		callback.onCompleted(error, result, baos);
	}
}
