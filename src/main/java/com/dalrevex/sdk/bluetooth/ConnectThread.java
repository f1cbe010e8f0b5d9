/*
 * Opens an RFCOMM socket to a remote device using the serial port profile UUID and connects it on
 * this thread's run. The listener gets connectFail or connectSuccess. On success the socket is
 * handed to a ConnectedThread, and every outgoing write goes through it. Signals are sent as the
 * bytes of their string value, in chunks of at most 20 bytes with a 20 ms pause after each chunk.
 * close shuts the socket, cancels the connected thread and clears the device and socket
 * references.
 */
package com.dalrevex.sdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.dalrevex.sdk.service.signal.blue.BlueBaseSignal;
import com.dalrevex.sdk.service.signal.cmd.BaseSignal;
import com.dalrevex.sdk.util.LogcatUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Connects to a remote Bluetooth device.
 */

public class ConnectThread extends Thread {
    private BluetoothDevice device;
    private BluetoothSocket mmSocket;
    private BluetoothAdapter mBluetoothAdapter;
    private ConnectedThread connectedThread;
    private BluetoothEngine.ConnectBluetoothListener connectBluetoothListener;

    public ConnectThread(BluetoothDevice device, BluetoothAdapter adapter, BluetoothEngine.ConnectBluetoothListener listener) {
        this.mBluetoothAdapter = adapter;
        this.connectBluetoothListener = listener;
        BluetoothSocket tmp = null;
        //serial port profile UUID
        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

        try {
            // If this throws, the listener is told at once and the constructor returns with device
            // and mmSocket still null. A later run then fails at connect with a
            // NullPointerException, which is caught there.
            tmp = device.createRfcommSocketToServiceRecord(uuid);

        } catch (IOException e) {
            LogcatUtil.d(e);
            listener.connectFail();
            return;
        }
        this.device = device;
        mmSocket = tmp;
    }

    @Override
    public void run() {
        // Discovery is cancelled first because an ongoing scan slows down an RFCOMM connection
        // attempt.
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        try {
            // connect blocks this thread until the link is up or fails.
            mmSocket.connect();
        } catch (IOException e) {
            LogcatUtil.d(e);
            e.printStackTrace();
            connectBluetoothListener.connectFail();
            close();
            return;
        } catch (NullPointerException e) {
            LogcatUtil.d(e);
            connectBluetoothListener.connectFail();
            close();
            return;
        }
        if (mmSocket == null) {
            connectBluetoothListener.connectFail();
        } else {
            LogcatUtil.d("\u8fde\u63a5\u6210\u529f");
            connectBluetoothListener.connectSuccess();
            connectedThread = new ConnectedThread(mmSocket, connectBluetoothListener);
            connectedThread.start();
        }
    }

    /**
     * Returns false after close or when socket creation failed, since mmSocket is null in both
     * cases.
     */
    public boolean isConnected() {
        if (mmSocket != null)
            return mmSocket.isConnected();
        return false;
    }


    /**
     * Safe to call more than once: every step checks for null, and the socket reference is cleared
     * afterwards.
     */
    public void close() {
        if (mmSocket != null) {
            try {
                mmSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (connectedThread != null)
            connectedThread.cancel();
        device = null;
        mmSocket = null;
    }

    /**
     * Does nothing until run has connected and created connectedThread. getBytes uses the platform
     * default charset. For example, a 45-byte value goes out as chunks of 20, 20 and 5.
     */
    public void write(BlueBaseSignal iBaseSignal) {
        if (connectedThread != null) {
            LogcatUtil.d(iBaseSignal.getSignalValue());
            byte[] bytes = iBaseSignal.getSignalValue().getBytes();
            LogcatUtil.d(bytes.length);
            if (bytes.length > 20) {
                //send in chunks of 20 bytes
                Object[] objects = splitAry(bytes, 20);
                for (Object obj : objects) {
                    bytes = (byte[]) obj;
                    connectedThread.write(bytes);
                    try {
                        // sleep is the static Thread.sleep, so it pauses the caller's thread, not
                        // this one.
                        sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                connectedThread.write(bytes);
            }

        }
    }

    /**
     * Same chunked sending as the BlueBaseSignal overload, for BaseSignal values.
     */
    public void write(BaseSignal iBaseSignal) {
        if (connectedThread != null) {
            LogcatUtil.d(iBaseSignal.getSignalValue());
            byte[] bytes = iBaseSignal.getSignalValue().getBytes();
            LogcatUtil.d(bytes.length);
            if (bytes.length > 20) {
                //send in chunks of 20 bytes
                Object[] objects = splitAry(bytes, 20);
                for (Object obj : objects) {
                    bytes = (byte[]) obj;
                    connectedThread.write(bytes);
                    try {
                        sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                connectedThread.write(bytes);
            }

        }
    }


    private static Object[] splitAry(byte[] ary, int subSize) {
        // The count rounds up. For 45 bytes and a size of 20: 45/20 = 2 with a remainder, so 3
        // chunks. For 40 bytes it is exactly 2.
        int count = ary.length % subSize == 0 ? ary.length / subSize : ary.length / subSize + 1;

        List<List<Byte>> subAryList = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            int index = i * subSize;
            List<Byte> list = new ArrayList<>();
            int j = 0;
            // The index bound stops the last chunk early, so it may be shorter than subSize.
            while (j < subSize && index < ary.length) {
                list.add(ary[index++]);
                j++;
            }
            subAryList.add(list);
        }
        // Each element is a byte[]. The caller casts it back.
        Object[] subAry = new Object[subAryList.size()];
        for (int i = 0; i < subAryList.size(); i++) {
            List<Byte> subList = subAryList.get(i);
            byte[] subBytes = new byte[subList.size()];
            for (int j = 0; j < subList.size(); j++) {
                subBytes[j] = subList.get(j).byteValue();
            }
            subAry[i] = subBytes;
        }
        return subAry;
    }
}
