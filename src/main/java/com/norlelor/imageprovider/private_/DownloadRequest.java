/*
 * Holds the URL that DownloadManager.download opens; nothing else about the request is set.
 */
package com.norlelor.imageprovider.private_;

/**
 * One HTTP GET by URL.
 */
public class DownloadRequest {
	private final String url;

	public DownloadRequest(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
