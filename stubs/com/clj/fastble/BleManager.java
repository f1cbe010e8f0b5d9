package com.clj.fastble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.wandersnail.bluetooth.ConnectCallback;
import cn.wandersnail.bluetooth.Connection;
import cn.wandersnail.bluetooth.EventObserver;

/**
 * Stand-in for the BLE library (not served here). There is no Bluetooth on this host: each
 * device's link is carried over TCP to the meter stand-in, as the classic stand-in's Connection
 * does. Writes are split into 20-byte packets and received data arrives as indications of at
 * most 20 bytes, all callbacks on the main thread.
 */
public class BleManager {
    private static final int PACKET = 20;
    private static final BleManager instance = new BleManager();
    private final Map<String, Connection> connections = new ConcurrentHashMap<>();
    private final Map<String, BleIndicateCallback> indications = new ConcurrentHashMap<>();

    public static BleManager getInstance() {
        return instance;
    }

    public void connect(String mac, final BleGattCallback callback) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        final BleDevice bleDevice = new BleDevice(device);
        final Connection connection = new Connection(device, Collections.singletonList(new EventObserver() {
            @Override
            public void onRead(BluetoothDevice device, byte[] value) {
                BleIndicateCallback indication = indications.get(mac);
                for (int i = 0; indication != null && i < value.length; i += PACKET) {
                    indication.onCharacteristicChanged(Arrays.copyOfRange(value, i, Math.min(value.length, i + PACKET)));
                }
            }

            @Override
            public void onConnectionStateChanged(BluetoothDevice device, int state) {
                connections.remove(mac);
                callback.onDisConnected(state == 5, bleDevice, null, state);
            }
        }));
        callback.onStartConnect();
        connection.connect(null, new ConnectCallback() {
            @Override
            public void onSuccess() {
                connections.put(mac, connection);
                callback.onConnectSuccess(bleDevice, null, 0);
            }

            @Override
            public void onFail(String errMsg, Throwable e) {
                callback.onConnectFail(bleDevice, new BleException(errMsg));
            }
        });
    }

    /**
     * The service and characteristic UUIDs are ignored and success is reported at once in this
     * stub, unlike FastBle, which enables the indication on the device first and can report a
     * failure.
     */
    public void indicate(BleDevice bleDevice, String uuidService, String uuidIndicate, BleIndicateCallback callback) {
        indications.put(bleDevice.getMac(), callback);
        callback.onIndicateSuccess();
    }

    /**
     * sendNextWhenLastSuccess and intervalBetweenTwoPackage are ignored in this stub, unlike
     * FastBle, which can wait for each packet's success and pause between packets.
     */
    public void write(BleDevice bleDevice, String uuidService, String uuidWrite, byte[] data, boolean split,
                      boolean sendNextWhenLastSuccess, long intervalBetweenTwoPackage, final BleWriteCallback callback) {
        Connection connection = bleDevice == null ? null : connections.get(bleDevice.getMac());
        if (connection == null) {
            callback.onWriteFailure(new BleException("not connected"));
            return;
        }
        int size = split ? PACKET : Math.max(1, data.length);
        final int total = (data.length + size - 1) / size;
        for (int i = 0; i < data.length; i += size) {
            final int current = i / size + 1;
            connection.writeImmediately(uuidWrite, Arrays.copyOfRange(data, i, Math.min(data.length, i + size)),
                    (device, tag, value, result) -> {
                        if (result) {
                            callback.onWriteSuccess(current, total, value);
                        } else {
                            callback.onWriteFailure(new BleException("write failed"));
                        }
                    });
        }
    }

    public boolean isConnected(BleDevice bleDevice) {
        Connection connection = bleDevice == null ? null : connections.get(bleDevice.getMac());
        return connection != null && connection.isConnected();
    }

    public void disconnectAllDevice() {
        for (Connection connection : connections.values()) {
            connection.release();
        }
    }
}
