package com.norlelor.download;

import android.content.Context;
import android.util.Log;

import com.norlelor.download.base.FileRequest;
import com.norlelor.download.base.IDownloader;
import com.norlelor.download.base.IFileCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared downloader: fetches each file on its own thread into "downloads" under the
 * plug-in's files dir, named after the URL's last path segment.
 */
public class DownloaderAPI {
    private static final String TAG = "Downloader";
    private static final IDownloader sDownloader = new IDownloader() {
        private final ExecutorService executor = Executors.newSingleThreadExecutor();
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

        private String fetch(String url) throws IOException {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (conn.getResponseCode() / 100 != 2) {
                    throw new IOException("HTTP " + conn.getResponseCode());
                }
                String name = new URL(url).getPath();
                dir.mkdirs();
                File target = new File(dir, name.substring(name.lastIndexOf('/') + 1));
                File temp = new File(dir, target.getName() + ".part");
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(temp);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    out.close();
                    in.close();
                }
                if (!temp.renameTo(target)) {
                    throw new IOException("can not move " + temp + " to " + target);
                }
                return target.getPath();
            } finally {
                conn.disconnect();
            }
        }
    };

    public static IDownloader getDownloader() {
        return sDownloader;
    }
}
