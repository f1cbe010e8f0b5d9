package cn.wandersnail.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * Stand-in for the classic Bluetooth library (not served here): the result of a write.
 */
public interface WriteCallback {
    void onWrite(BluetoothDevice device, String tag, byte[] value, boolean result);
}
