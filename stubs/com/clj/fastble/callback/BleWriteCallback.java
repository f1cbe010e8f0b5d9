package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/**
 * Stand-in for the BLE library (not served here): the result of each written packet.
 */
public abstract class BleWriteCallback {
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
