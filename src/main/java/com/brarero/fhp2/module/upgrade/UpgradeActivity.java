/*
 * Lets the user pick one firmware file from a fixed folder on external storage, open a separate
 * download screen, and flash the chosen file to a device. Flashing takes two steps in order: a
 * reboot request through DeviceOperation, then, only when its reply contains "ok", a firmware
 * transfer through BluetoothEngine on a background thread. The path field, set from the file
 * picker's result, is the state these steps share. Transfer callbacks report connecting, sending,
 * progress, completion and failure to the log text, progress bar and percentage label on the UI
 * thread.
 */
package com.brarero.fhp2.module.upgrade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.king.fileselector.FileSelector;
import com.brarero.fhp2.BaseActivity;
import com.brarero.fhp2.R;
import com.dalrevex.sdk.bluetooth.BluetoothEngine;
import com.dalrevex.sdk.operation.DeviceOperation;
import com.dalrevex.sdk.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;

public class UpgradeActivity extends BaseActivity {


    TextView tv_path;
    ProgressBar progressBar;
    TextView tv_progress;
    /**
     * Created on the first upgrade tap and reused for later taps.
     */
    private DeviceOperation deviceOperation;
    String path;
    TextView tv_log;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initView();
    }

    void initView() {
        tv_path = findViewById(R.id.tv_path);
        progressBar = findViewById(R.id.pb_progress);
        tv_progress = findViewById(R.id.tv_progress);
        tv_log = findViewById(R.id.tv_log);
        findViewById(R.id.bt_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileSelector.Builder builder = new FileSelector.Builder(UpgradeActivity.this);
                // The picker is rooted at a firmware folder under external storage, which is
                // created first if it does not exist so the picker has a directory to open.
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/dalrevex/firmware/";
                File file = new File(path);
                if (!file.exists()) file.mkdirs();
                // Single selection only; the result comes back to onActivityResult under request
                // code 100.
                Intent intent = builder.setFileRoot(path)
                        .setIsMultiple(false).getIntent();
                startActivityForResult(intent, 100);
            }
        });

        findViewById(R.id.bt_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UpgradeActivity.this, DownloadActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.bt_upgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is rebooted until a firmware file has been chosen.
                if (path == null) {
                    ToastUtil.getInstance().toastShowL(getResources().getString(R.string.tip_select_firmware));
                    return;
                }
                if (deviceOperation == null) {
                    deviceOperation = new DeviceOperation();
                }
                deviceOperation.rebootDevice(new DeviceOperation.SetDeviceListener() {
                    @Override
                    public void onResult(String result) {
                        // Only a reply containing "ok" goes on to the transfer; any other reply
                        // leaves the log unchanged.
                        if (result.contains("ok")) {
                            upgrade();
                        }
                    }

                    @Override
                    public void onFail() {
                        tv_log.setText(getResources().getString(R.string.tip_upgrade_fail));
                    }

                    @Override
                    public void bluetoothDisconnect() {
                        ToastUtil.getInstance().toastShowL(getResources().getString(R.string.bluetooth_not_connect));
                    }
                });

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // The screen still closes; the home event is not passed on to the superclass.
            return false;
        }

        return super.onOptionsItemSelected(item);
    }

    private void upgrade() {
        // Callbacks may arrive off the UI thread, so each one posts its view updates through
        // runOnUiThread instead of touching views directly.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothEngine.getBluetoothEngine().updateFirmWare(path, new BluetoothEngine.UpgradeCallBack() {
                    @Override
                    public void startConnect() {
                        UpgradeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_log.setText(getResources().getString(R.string.tip_connecting));
                            }
                        });
                    }

                    @Override
                    public void startSend() {
                        UpgradeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_log.setText(getResources().getString(R.string.tip_start_send));
                            }
                        });
                    }

                    @Override
                    public void sendProgress(final int progress) {
                        // The two posts run in the order given, so the label is set before the bar
                        // and text. Progress is shown as a percentage: 42 sets the bar to 42 and
                        // the text to "42%", the same scale as the 100 that sendFinish writes.
                        UpgradeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_log.setText(getResources().getString(R.string.tip_send_file));
                            }
                        });
                        UpgradeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setProgress(progress);
                                tv_progress.setText(progress + "%");
                            }
                        });

                    }

                    @Override
                    public void sendFinish() {
                        UpgradeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_log.setText(getResources().getString(R.string.tip_send_completed));
                            }
                        });
                        UpgradeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setProgress(100);
                                tv_progress.setText("100%");
                            }
                        });
                    }

                    @Override
                    public void onFail(final String message) {
                        UpgradeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The engine's failure message is shown as it is, replacing
                                // whatever step text was there.
                                tv_log.setText(message);
                            }
                        });
                    }
                });
            }
        });
        thread.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Request code 100 matches the picker started by the select button; a cancelled pick
            // leaves path as it was.
            if (requestCode == 100 && data != null) {
                ArrayList<String> files = data.getStringArrayListExtra("file_path_list");
                path = files.get(0).replace("file://", "");
                tv_path.setText(files.get(0));
            }
        }
    }

}
