/*
 * Builds a 256-entry lookup table once in the static initializer. The CRC is then computed by
 * folding in each byte of the buffer with one table lookup per byte.
 */
package com.dalrevex.sdk.util;

/**
 * CRC-16/XMODEM（多项式 0x1021，初值 0），查表计算
 */
public class CrcUtil {
    private static final int[] TABLE = new int[256];

    static {
        for (int i = 0; i < 256; i++) {
            // Each entry is byte i shifted into the high half and run through eight shift-and-xor
            // steps.
            int crc = i << 8;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            TABLE[i] = crc & 0xffff;
        }
    }

    public static int CRC16_Table(byte[] bytes, int len) {
        // With len 0 the loop is skipped and 0 is returned; bytes past len are ignored.
        int crc = 0;
        for (int i = 0; i < len; i++) {
            crc = ((crc << 8) ^ TABLE[((crc >> 8) ^ bytes[i]) & 0xff]) & 0xffff;
        }
        return crc;
    }
}
