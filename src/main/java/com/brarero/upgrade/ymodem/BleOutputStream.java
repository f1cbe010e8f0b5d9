/*
 * OutputStream whose every byte goes to a ToSendData callback. Block writes from the base class
 * therefore arrive one byte at a time.
 */
package com.brarero.upgrade.ymodem;

import java.io.OutputStream;

/**
 * Hands every written byte to ToSendData.
 */
public class BleOutputStream extends OutputStream {
    private final ToSendData toSendData;

    public BleOutputStream(ToSendData toSendData) {
        this.toSendData = toSendData;
    }

    @Override
    public void write(int b) {
        // Passes the int unchanged. Only its low 8 bits are the byte.
        toSendData.sendData(b);
    }

    public interface ToSendData {
        void sendData(int data);
    }
}
