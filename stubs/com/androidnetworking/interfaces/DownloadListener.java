package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

/**
 * Stand-in for the HTTP download library (not served here).
 */
public interface DownloadListener {
    void onDownloadComplete();

    void onError(ANError anError);
}
