/*
 * Carries the URL that IDownloader.loadFile fetches and hands back to the callback.
 */
package com.norlelor.download.base;

/**
 * A file to fetch, by URL.
 */
public class FileRequest {
    private final String url;

    public FileRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
