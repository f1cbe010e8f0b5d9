package cn.wandersnail.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * Stand-in for the classic Bluetooth library (not served here): receives reads and state
 * changes (0 = disconnected, 5 = released) on the main thread.
 */
public interface EventObserver {
    void onRead(BluetoothDevice device, byte[] value);

    void onConnectionStateChanged(BluetoothDevice device, int state);
}
