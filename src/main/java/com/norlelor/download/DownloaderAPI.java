/*
 * Runs downloads on one background thread. loadFile queues a task that fetches the URL into memory
 * through DownloadManager, writes the bytes to a ".part" file in dir, renames it to the URL's last
 * path segment and reports the final path to the callback. initialize must run first, since fetch
 * writes into the dir it sets. Any exception, including one from the fetch, reaches onFailure.
 */
package com.norlelor.download;

import android.content.Context;
import android.util.Log;

import com.norlelor.download.base.FileRequest;
import com.norlelor.download.base.IDownloader;
import com.norlelor.download.base.IFileCallback;

import com.norlelor.imageprovider.private_.DownloadManager;
import com.norlelor.imageprovider.private_.DownloadRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared downloader: fetches each file on its own thread, through the image provider's
 * DownloadManager, into "downloads" under the plug-in's files dir, named after the URL's last
 * path segment.
 */
public class DownloaderAPI {
    private static final String TAG = "Downloader";
    private static final IDownloader sDownloader = new IDownloader() {
        // One thread, so requests run one at a time in the order loadFile was called.
        private final ExecutorService executor = Executors.newSingleThreadExecutor();
        // Set on the caller's thread and read on the executor thread, hence volatile.
        private volatile File dir;

        @Override
        public void initialize(Context context) {
            dir = new File(context.getFilesDir(), "downloads");
        }

        @Override
        public void loadFile(final FileRequest request, final IFileCallback callback) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String path = fetch(request.getUrl());
                        Log.d(TAG, "fetched " + request.getUrl() + " to " + path);
                        callback.onSuccess(request, path);
                    } catch (Exception e) {
                        Log.e(TAG, "fetch " + request.getUrl() + ": " + e);
                        callback.onFailure(request, e);
                    }
                }
            });
        }

        private String fetch(String url) throws Exception {
            // One-element arrays let the anonymous callback hand values back. This works because
            // DownloadManager.download calls the callback on this same thread before returning.
            final Exception[] error = new Exception[1];
            final ByteArrayOutputStream[] body = new ByteArrayOutputStream[1];
            DownloadManager.getInstance().download(new DownloadRequest(url), new DownloadManager.DownloadCallback() {
                @Override
                public void onCompleted(Exception exception, Object result, Object stream) {
                    error[0] = exception;
                    body[0] = (ByteArrayOutputStream) stream;
                }
            });
            if (error[0] != null) {
                throw error[0];
            }
            // getPath drops any query, so a path ending in "/img/a.png" is saved as "a.png".
            String name = new URL(url).getPath();
            dir.mkdirs();
            File target = new File(dir, name.substring(name.lastIndexOf('/') + 1));
            File temp = new File(dir, target.getName() + ".part");
            OutputStream out = new FileOutputStream(temp);
            try {
                body[0].writeTo(out);
            } finally {
                out.close();
            }
            // A failed rename becomes an IOException and so an onFailure.
            if (!temp.renameTo(target)) {
                throw new IOException("can not move " + temp + " to " + target);
            }
            return target.getPath();
        }
    };

    public static IDownloader getDownloader() {
        return sDownloader;
    }
}
