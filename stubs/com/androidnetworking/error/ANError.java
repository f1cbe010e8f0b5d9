package com.androidnetworking.error;

/**
 * Stand-in for the HTTP download library (not served here): why a download failed.
 */
public class ANError extends Exception {
    public ANError(String message) {
        super(message);
    }
}
