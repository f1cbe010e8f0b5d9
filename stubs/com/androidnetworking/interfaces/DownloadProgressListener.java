package com.androidnetworking.interfaces;

/**
 * Stand-in for the HTTP download library (not served here).
 */
public interface DownloadProgressListener {
    void onProgress(long bytesDownloaded, long totalBytes);
}
