/*
 * Screen that lists the phone's bonded Bluetooth devices and connects the one the user taps. It
 * asks BluetoothEngine to switch Bluetooth on and fills the list at once. It fills the list again
 * when that request returns. A tap starts a connection behind a progress dialog. Success closes
 * the screen, and failure shows a toast and leaves the list for another try.
 */
package com.brarero.fhp2.module.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brarero.fhp2.BaseActivity;
import com.brarero.fhp2.R;
import com.dalrevex.sdk.bluetooth.BluetoothDeviceDTO;
import com.dalrevex.sdk.bluetooth.BluetoothEngine;
import com.dalrevex.sdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the bonded devices (asking to turn Bluetooth on first) and connects the tapped one; the
 * screen closes once connected.
 */
public class ConnectBluetoothActivity extends BaseActivity {
    /**
     * Kept index for index with the adapter's rows, so a tapped row's position picks its device
     * here.
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_bluetooth);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = findViewById(R.id.lv_list);
        listView.setAdapter(adapter);
        // The position comes from the adapter, whose rows are added in the same order as this
        // list.
        listView.setOnItemClickListener((parent, view, position, id) -> connect(devices.get(position)));
        // Any enable request comes back through onActivityResult under the OPEN_BLUETOOTH request
        // code.
        BluetoothEngine.getBluetoothEngine().openBluetooth(this);
        // Lists at once in case Bluetooth is already on. If it is off, the list stays empty until
        // the request returns.
        showDevices();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BluetoothEngine.OPEN_BLUETOOTH) {
            // The result code is not checked, because showDevices tests isOpen itself. A refused
            // request just leaves the list empty.
            showDevices();
        }
    }

    private void showDevices() {
        // Both are cleared together so that repeated calls neither duplicate rows nor shift the
        // index match between them.
        devices.clear();
        adapter.clear();
        if (BluetoothEngine.getBluetoothEngine().isOpen()) {
            for (BluetoothDevice device : BluetoothEngine.getBluetoothEngine().getBondedDevices()) {
                devices.add(device);
                adapter.add(device.getName() + "\n" + device.getAddress());
            }
        }
    }

    private void connect(BluetoothDevice device) {
        // Uses the cancelable form, so the user can back out of the dialog while the connection
        // attempt keeps going.
        showProgressDialog(getString(R.string.tip_connecting));
        BluetoothEngine.getBluetoothEngine().connectBluetooth(new BluetoothDeviceDTO(device), new BluetoothEngine.DoConnectBluetoothListener() {
            @Override
            public void connectSuccess() {
                dissProgressDialog();
                finish();
            }

            @Override
            public void connectFail() {
                dissProgressDialog();
                // The screen stays open, so the user can tap the same device or another one again.
                ToastUtil.getInstance().toastShowL(getString(R.string.bluetooth_connect_fail));
            }
        });
    }
}
