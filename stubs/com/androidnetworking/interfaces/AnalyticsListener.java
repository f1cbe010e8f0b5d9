package com.androidnetworking.interfaces;

/**
 * Stand-in for the HTTP download library (not served here).
 */
public interface AnalyticsListener {
    void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache);
}
