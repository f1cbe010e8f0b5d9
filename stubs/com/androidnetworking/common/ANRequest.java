package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the HTTP download library (not served here): a real download over
 * HttpURLConnection on its own thread, progress and result on the main thread.
 */
public class ANRequest {
    private final String url;
    private final File file;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AnalyticsListener analyticsListener;
    private DownloadProgressListener progressListener;

    public ANRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.file = new File(dirPath, fileName);
    }

    /**
     * The tag is ignored in this stub, unlike Fast Android Networking, where it lets the request
     * be cancelled by tag.
     */
    public ANRequest setTag(Object tag) {
        return this;
    }

    /**
     * Priority is ignored in this stub, unlike the library, which orders queued requests by it.
     */
    public ANRequest setPriority(Priority priority) {
        return this;
    }

    public ANRequest build() {
        return this;
    }

    public ANRequest setAnalyticsListener(AnalyticsListener listener) {
        this.analyticsListener = listener;
        return this;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        this.progressListener = listener;
        return this;
    }

    public void startDownload(final DownloadListener listener) {
        new Thread(() -> {
            long start = System.currentTimeMillis();
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                final long total = connection.getContentLengthLong();
                long received = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int length;
                    while ((length = in.read(buffer)) != -1) {
                        out.write(buffer, 0, length);
                        received += length;
                        final long done = received;
                        mainHandler.post(() -> progressListener.onProgress(done, total));
                    }
                }
                final long bytes = received;
                mainHandler.post(() -> {
                    analyticsListener.onReceived(System.currentTimeMillis() - start, 0, bytes, false);
                    listener.onDownloadComplete();
                });
            } catch (IOException | RuntimeException e) {
                mainHandler.post(() -> listener.onError(new ANError(e.toString())));
            }
        }).start();
    }
}
