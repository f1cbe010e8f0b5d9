/*
 * Owns one connected socket. run reads it on this thread until end of stream or an error. Each
 * chunk goes to the listener raw, then into ByteManager2. All complete replies it can then parse
 * are passed on one by one. write and cancel are called from other threads; cancel closes the
 * socket, which makes the blocked read fail and ends run.
 */
package com.dalrevex.sdk.bluetooth;

import android.bluetooth.BluetoothSocket;

import com.dalrevex.sdk.service.replys.IReply;
import com.dalrevex.sdk.util.LogcatUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Reads the connected socket: every read goes to readMsg(byte[]) and, through ByteManager2,
 * every whole frame to readMsg(IReply). disConnect() is reported when the link drops.
 */
public class ConnectedThread extends Thread {
    private final BluetoothSocket mmSocket;
    private final BluetoothEngine.ConnectBluetoothListener listener;

    public ConnectedThread(BluetoothSocket socket, BluetoothEngine.ConnectBluetoothListener listener) {
        this.mmSocket = socket;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Reused for every read, which is why each chunk is copied before it is handed on.
        byte[] buffer = new byte[1024];
        try {
            InputStream inputStream = mmSocket.getInputStream();
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                byte[] bytes = Arrays.copyOf(buffer, length);
                listener.readMsg(bytes);
                ByteManager2.getByteManager().putData(bytes);
                IReply reply;
                // Drains every frame finished by this chunk. A partial frame stays in ByteManager2
                // until the next read.
                while ((reply = ByteManager2.getByteManager().paseData()) != null) {
                    listener.readMsg(reply);
                }
            }
        } catch (IOException e) {
            LogcatUtil.d(e);
        }
        // Reached both at end of stream and after an IOException, including the one cancel causes,
        // so every thread end reports disConnect once.
        listener.disConnect();
    }

    public void write(byte[] bytes) {
        try {
            // Runs on the caller's thread. A failed write is only logged, and the caller is not
            // told.
            OutputStream outputStream = mmSocket.getOutputStream();
            outputStream.write(bytes);
            outputStream.flush();
        } catch (IOException e) {
            LogcatUtil.d(e);
        }
    }

    public void cancel() {
        try {
            mmSocket.close();
        } catch (IOException e) {
            LogcatUtil.d(e);
        }
    }
}
