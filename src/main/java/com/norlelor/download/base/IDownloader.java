/*
 * DownloaderAPI's implementation needs initialize before loadFile and answers loadFile through an
 * IFileCallback.
 */
package com.norlelor.download.base;

import android.content.Context;

/**
 * Fetches files into the plug-in's storage.
 */
public interface IDownloader {
    void initialize(Context context);

    void loadFile(FileRequest request, IFileCallback callback);
}
