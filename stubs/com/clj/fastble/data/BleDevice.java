package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

/**
 * Stand-in for the BLE library (not served here): a device by its address.
 */
public class BleDevice {
    private final BluetoothDevice device;

    public BleDevice(BluetoothDevice device) {
        this.device = device;
    }

    public String getMac() {
        return device.getAddress();
    }
}
