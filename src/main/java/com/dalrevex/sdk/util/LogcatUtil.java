/*
 * Writes to the Android log under one fixed tag. The d method accepts any object through
 * String.valueOf, so a null argument logs as the text "null".
 */
package com.dalrevex.sdk.util;

import android.util.Log;

/**
 * 日志工具
 */
public class LogcatUtil {
    private static final String TAG = "dalrevex";

    public static void d(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
