/*
 * Eager singleton that shows long toasts. It stores getApplicationContext rather than the context
 * passed to init, so an Activity passed in is not kept; toastShowL needs init to have run first.
 */
package com.dalrevex.sdk.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 工具，init 给它 Context
 */
public class ToastUtil {
    private static final ToastUtil toastUtil = new ToastUtil();
    private Context context;

    public static ToastUtil getInstance() {
        return toastUtil;
    }

    public static void init(Context context) {
        toastUtil.context = context.getApplicationContext();
    }

    public void toastShowL(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
