/*
 * Turns BLE indication bytes into a blocking InputStream. readValue queues each byte as it
 * arrives, and read takes them in order, waiting while the queue is empty.
 */
package com.brarero.upgrade.ymodem;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The bytes of BLE indications, handed in by readValue, read as a stream.
 */
public class BleInputStream extends InputStream {
    /**
     * Unbounded and thread-safe, so the notifying thread can add bytes while the reading thread
     * takes them.
     */
    private final LinkedBlockingQueue<Byte> bytes = new LinkedBlockingQueue<>();

    public void readValue(byte[] value) {
        for (byte b : value) {
            bytes.add(b);
        }
    }

    @Override
    public int read() throws IOException {
        try {
            // Masking gives 0 to 255, so a 0xFF byte is never taken for the end-of-stream value
            // -1.
            return bytes.take() & 0xff;
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
    }

    @Override
    public int available() {
        // YModem polls this before reading, so it can stop at its time-out instead of blocking in
        // take.
        return bytes.size();
    }
}
