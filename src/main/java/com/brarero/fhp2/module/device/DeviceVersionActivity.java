/*
 * Screen that sends commands to the connected device through one DeviceOperation: it reads and
 * shows the version text, and it does a software reset, toggles a buzzer, and closes or reboots
 * the device. Each button click first registers a listener on that instance and then issues the
 * command, so the reply reaches the listener set just before. During a version read a progress
 * dialog is shown and the start button is disabled, and each of the three outcomes re-enables it
 * after 200 ms. The buzzer state lives in isOpenBuzzer and changes only on an "OK" reply, and
 * onDestroy closes the DeviceOperation.
 */
package com.brarero.fhp2.module.device;

import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brarero.fhp2.BaseActivity;
import com.brarero.fhp2.R;
import com.dalrevex.sdk.operation.DeviceOperation;
import com.dalrevex.sdk.util.LogcatUtil;
import com.dalrevex.sdk.util.ToastUtil;

public class DeviceVersionActivity extends BaseActivity {
  TextView tvText;
  DeviceOperation deviceOperation;
  /**
   * Starts false; its current value is passed to setBuzzer, and it is flipped only when the device
   * answers with text containing "OK".
   */
  boolean isOpenBuzzer = false;
  Button btBuzzer,btnStart;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_device_version);
    initView();
    initListener();
  }

  private void initView(){
    // Created before initListener runs so every click handler can use it; onDestroy calls close on
    // it.
    deviceOperation = new DeviceOperation();
    tvText = findViewById(R.id.tv_name);
    btBuzzer = findViewById(R.id.bt_buzzer);
    btnStart = findViewById(R.id.bt_start);
  }

  private void initListener(){
    findViewById(R.id.bt_start).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Disabling the button means no second read can be started by it until one of the
        // callbacks below re-enables it.
        runOnUiThread(new Runnable() {
          @Override public void run() {
            showProgressDialog(getString(R.string.version_reading));
            btnStart.setEnabled(false);
          }
        });
        // The listener is replaced on every click, before the request at the end of this handler,
        // so this read's reply lands here.
        deviceOperation.setDeviceVersionListener(new DeviceOperation.GetDeviceVersionListener() {
          @Override public void getDeviceVersion(String deviceVersion, String softwareVersion) {
            // Drop the serial number lines from the displayed version info
            if (deviceVersion.contains("SN")) {
              // Any line that contains "SN" anywhere is removed, not only lines starting with it;
              // e.g. "model:X\nSN:12\nhw:1" becomes "model:X\nhw:1\n", and the trim below drops
              // the trailing newline.
              String[] lines = deviceVersion.split("\n");
              deviceVersion = "";
              for (int i = 0; i < lines.length; i++) {
                if (!lines[i].contains("SN")) {
                  deviceVersion = deviceVersion + lines[i] + "\n";
                }
              }
            }
            // softwareVersion is appended unchanged after a blank line.
            tvText.setText(deviceVersion.trim() + "\n\n" + softwareVersion);
            // Dismissing the dialog and re-enabling the button wait 200 ms after the text is set.
            new Handler().postDelayed(new Runnable() {
              @Override public void run() {
                dissProgressDialog();
                btnStart.setEnabled(true);
              }
            },200);
          }

          @Override public void onFail() {
            new Handler().postDelayed(new Runnable() {
              @Override public void run() {
                dissProgressDialog();
                btnStart.setEnabled(true);
              }
            },200);
            // The toast appears at once, while the dialog closes only after the 200 ms delay.
            ToastUtil.getInstance().toastShowL(getString(R.string.version_fail));
          }

          @Override public void bluetoothDisconnect() {
            new Handler().postDelayed(new Runnable() {
              @Override public void run() {
                dissProgressDialog();
                btnStart.setEnabled(true);
              }
            },200);
            // A lost connection shows an alert dialog rather than a toast.
            showAlertDialog(getString(R.string.bluetooth_not_connect));
          }
        });
        deviceOperation.getDeviceVersion();
      }
    });

    findViewById(R.id.bt_reset).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        showProgressDialog(getString(R.string.onu_setting_wait));
        // Registered before softwareReset() is called so the result reaches this listener.
        deviceOperation.setSoftwareResetListener(new DeviceOperation.SoftwareResetListener() {
          // The dialog is dismissed on either result; result selects the success or failure toast.
          @Override public void onReslut(boolean result) {
            if (result){
              ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_success));
            }else{
              ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_failed));
            }
            dissProgressDialog();
          }

          @Override public void bluetoothDisconnect() {
            dissProgressDialog();
            showAlertDialog(getString(R.string.bluetooth_not_connect));
          }
        });
        deviceOperation.softwareReset();
      }
    });

    findViewById(R.id.bt_buzzer).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The current state goes with the request; the reply text is then checked for the
        // substring "OK".
        deviceOperation.setBuzzer(isOpenBuzzer ,new DeviceOperation.OpenBuzzerListener(){

          @Override public void onResult(String result) {
            // E.g. with isOpenBuzzer false, an "OK" reply sets it true and changes the label to
            // the close-buzzer text; any other reply leaves state and label unchanged.
            if (result.contains("OK")){
              ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_success));
              if (isOpenBuzzer) {
                isOpenBuzzer = false;
                btBuzzer.setText(R.string.power_open_buzzer);
              }else {
                isOpenBuzzer = true;
                btBuzzer.setText(R.string.power_close_buzzer);
              }
            }else {
              ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_failed));
            }
          }

          @Override public void onFail() {

          }

          @Override public void bluetoothDisconnect() {

          }
        });
      }
    });

    findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // The close result is only written to the log at error level.
        deviceOperation.closeDevice(new DeviceOperation.SetDeviceListener() {
          @Override public void onResult(String result) {
            LogcatUtil.e(result);
          }

          @Override public void onFail() {

          }

          @Override public void bluetoothDisconnect() {

          }
        });
      }
    });

    findViewById(R.id.bt_reboot).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Like close, the reboot reply is only logged.
        deviceOperation.rebootDevice(new DeviceOperation.SetDeviceListener() {
          @Override public void onResult(String result) {
            LogcatUtil.e(result);
          }

          @Override public void onFail() {

          }

          @Override public void bluetoothDisconnect() {

          }
        });
      }
    });
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Releases the operation when the screen is destroyed.
    deviceOperation.close();
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.onu_config_test, menu);
    return true;
  }
}
