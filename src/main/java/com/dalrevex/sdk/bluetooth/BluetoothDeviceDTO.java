/*
 * Wraps a BluetoothDevice in a public field for BluetoothEngine.connectBluetooth.
 */
package com.dalrevex.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;

public class BluetoothDeviceDTO {
    public BluetoothDevice bluetoothDevice;

    public BluetoothDeviceDTO(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }
}
