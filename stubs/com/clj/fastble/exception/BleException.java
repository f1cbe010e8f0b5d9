package com.clj.fastble.exception;

/**
 * Stand-in for the BLE library (not served here): why an operation failed.
 */
public class BleException extends Exception {
    public BleException(String description) {
        super(description);
    }
}
