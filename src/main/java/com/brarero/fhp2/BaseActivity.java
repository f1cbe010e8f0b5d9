/*
 * Shared base for the app's screens. It keeps at most one progress dialog and one alert dialog per
 * screen, and it turns the action-bar home arrow into a close button unless the screen sets isAdd
 * to false. Each show method first dismisses the dialog of its own kind, so a new dialog replaces
 * any earlier one instead of stacking on top of it.
 */
package com.brarero.fhp2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: the progress and alert dialogs, and the up arrow that closes a
 * screen opened from another (isAdd; the home screen clears it).
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Read in onCreate and again on every menu tap, so a screen must set this to false before
     * calling super.onCreate to keep the arrow hidden.
     */
    protected boolean isAdd = true;
    private ProgressDialog progressDialog;
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isAdd && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (isAdd && item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showProgressDialog(String message) {
        showProgressDialog(message, true);
    }

    public void showProgressDialog(String message, boolean cancelable) {
        // Dismissing first means a second call replaces the shown dialog, and no earlier dialog is
        // left unreachable on screen.
        dissProgressDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public void dissProgressDialog() {
        // Safe to call when nothing was ever shown, because the null check covers a dialog that
        // was never created.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showAlertDialog(String message) {
        dissAlertDialog();
        alertDialog = new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    public void dissAlertDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }
}
