/*
 * Builds and shows a non-cancelable horizontal progress dialog with a 0 to 100 scale. The caller
 * drives it with setProgress and must dismiss the returned dialog itself.
 */
package com.brarero.fhp2.util;

import android.app.Activity;
import android.app.ProgressDialog;

public class DialogUtil {

    /**
     * Shows a horizontal progress dialog from 0 to 100.
     */
    public static ProgressDialog showProgressDialog(Activity activity, String title, String message) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setMax(100);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
