/*
 * SDK singleton that connects the meter and forwards the connection events to one
 * ConnectBluetoothListener. connectBluetooth either uses the given device or picks a bonded one
 * whose name matches Const.flags, then relays the engine's success or failure. Separately, a
 * main-thread Handler registered with ServiceEngine turns each DisConnectSendMsg into disConnect.
 * Only the latest listener set is called, and a null listener silently drops the events.
 */
package com.dalrevex.sdk;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalrevex.sdk.bluetooth.BluetoothDeviceDTO;
import com.dalrevex.sdk.bluetooth.BluetoothEngine;
import com.dalrevex.sdk.constant.Const;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.servicesend.DisConnectSendMsg;

/**
 * The SDK's entry: connects the meter through BluetoothEngine and tells the listener of the
 * connection, its failure and its loss (a DisConnectSendMsg from the service).
 */
public class Brarero {
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static Brarero brarero;
    private ConnectBluetoothListener connectBluetoothListener;
    private SwitchModeListener switchModeListener;

    /**
     * Bound to the main looper, so disConnect is always called on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof DisConnectSendMsg && connectBluetoothListener != null) {
                connectBluetoothListener.disConnect();
            }
        }
    };

    private Brarero() {
        // Runs once per process because the constructor is private and only getInstance calls it.
        // The handler is therefore registered only once.
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    /**
     * Synchronized so two threads cannot both see null and build two instances, which would
     * register two handlers.
     */
    public static synchronized Brarero getInstance() {
        if (brarero == null) {
            brarero = new Brarero();
        }
        return brarero;
    }

    public void setConnectBluetoothListener(ConnectBluetoothListener listener) {
        this.connectBluetoothListener = listener;
    }

    public void setSwitchModeListener(SwitchModeListener listener) {
        this.switchModeListener = listener;
    }

    /**
     * With null, the first bonded device whose name holds a part of Const.flags is connected.
     */
    public void connectBluetooth(BluetoothDevice device) {
        BluetoothEngine engine = BluetoothEngine.getBluetoothEngine();
        if (device == null) {
            for (BluetoothDevice bonded : engine.getBondedDevices()) {
                for (String flag : Const.flags) {
                    // The device == null test keeps the first match. Example: with bonded names
                    // "Phone", "FHP2-01" and "FHP2-02", FHP2-01 is chosen. Devices with no name
                    // are skipped.
                    if (device == null && bonded.getName() != null && bonded.getName().contains(flag)) {
                        device = bonded;
                    }
                }
            }
        }
        // Also reached when nothing bonded matches, and it is reported as a failure without trying
        // to connect.
        if (device == null) {
            if (connectBluetoothListener != null) {
                connectBluetoothListener.connectFail();
            }
            return;
        }
        // Wraps the engine's callbacks so they read the current listener field at callback time,
        // not the one set when this call was made.
        engine.connectBluetooth(new BluetoothDeviceDTO(device), new BluetoothEngine.DoConnectBluetoothListener() {
            @Override
            public void connectSuccess() {
                if (connectBluetoothListener != null) {
                    connectBluetoothListener.connectSuccess();
                }
            }

            @Override
            public void connectFail() {
                if (connectBluetoothListener != null) {
                    connectBluetoothListener.connectFail();
                }
            }
        });
    }

    public interface ConnectBluetoothListener {
        void connectSuccess();

        void connectFail();

        void disConnect();
    }

    public interface SwitchModeListener {
        void switchResult(boolean result);

        void bluetoothDisconnect();
    }
}
