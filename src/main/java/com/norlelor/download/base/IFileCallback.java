/*
 * In DownloaderAPI both methods run on the downloader's worker thread, never the caller's.
 */
package com.norlelor.download.base;

/**
 * Delivers the local path of a fetched file, or the exception that ended the fetch.
 */
public interface IFileCallback {
    void onSuccess(FileRequest request, String path);

    void onFailure(FileRequest request, Exception exception);
}
