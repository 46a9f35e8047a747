/*
 * DownloadManager builds it only after a 2xx answer, with length set to the buffered body's size.
 */
package com.norlelor.imageprovider.private_;

/**
 * What a finished download answered: its URL, HTTP status and byte count.
 */
public class DownloadResult {
	public final String url;
	public final int statusCode;
	public final int length;

	public DownloadResult(String url, int statusCode, int length) {
		this.url = url;
		this.statusCode = statusCode;
		this.length = length;
	}
}
