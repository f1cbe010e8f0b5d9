/*
 * Sends the ONU's LOID, or its SN with a password, to the meter as "cat loid ..." or "cat sn ..."
 * commands. Each method first checks the link and calls bluetoothDisconnect when it is down.
 * Otherwise it maps the engine's reply or write failure to a boolean on the listener passed in.
 * The listener must not be null, since it is called without a check.
 */
package com.dalrevex.sdk;

import android.bluetooth.BluetoothDevice;

import com.dalrevex.sdk.bluetooth.BluetoothEngine;
import com.dalrevex.sdk.command.FHP2Commands;
import com.dalrevex.sdk.operation.BaseOperation;

/**
 * Sets the ONU's LOID or SN through the meter; a reply without "error" is success.
 */
public class CatOperation extends BaseOperation {

    public void setLoid(String loid, final SetLoidListener listener) {
        if (!BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            listener.bluetoothDisconnect();
            return;
        }
        // String.join gives "cat loid <loid>". A LOID holding spaces is sent as several words.
        BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("cat loid", loid), new BluetoothEngine.BluetoothResultCallBack() {
            @Override
            public void onResult(BluetoothDevice device, byte[] data) {
                // Decoded with the platform default charset. Any reply that lacks the substring
                // "error", even an empty one, counts as success.
                listener.setLoidResult(!new String(data).contains("error"));
            }

            @Override
            public void onWriteFailed() {
                listener.setLoidResult(false);
            }
        });
    }

    public void setSN(String sn, String password, final SetSNListener listener) {
        if (!BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            listener.bluetoothDisconnect();
            return;
        }
        // Sent as "cat sn <sn> <password>", with a single space between the parts.
        BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("cat sn", sn, password), new BluetoothEngine.BluetoothResultCallBack() {
            @Override
            public void onResult(BluetoothDevice device, byte[] data) {
                listener.setSNListener(!new String(data).contains("error"));
            }

            @Override
            public void onWriteFailed() {
                listener.setSNListener(false);
            }
        });
    }

    public interface SetLoidListener {
        void setLoidResult(boolean isSuccess);

        void bluetoothDisconnect();
    }

    public interface SetSNListener {
        void setSNListener(boolean isSuccess);

        void bluetoothDisconnect();
    }

    /**
     * Nothing is held between calls, so there is nothing to release.
     */
    @Override
    public void close() {
    }
}
