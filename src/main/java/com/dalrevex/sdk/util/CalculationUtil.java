/*
 * Big-endian conversions: two bytes to a short, four bytes to an int, and four bytes reinterpreted
 * as float bits.
 */
package com.dalrevex.sdk.util;

/**
 * 字节转换，高位在前（大端序）
 */
public class CalculationUtil {

    public static short bytesToShort(byte high, byte low) {
        // The low byte is masked so that its sign does not fill the high bits; for example, 0x01
        // and 0xFF give 511 rather than -1.
        return (short) ((high << 8) | (low & 0xff));
    }

    public static int byteArrayToInt(byte[] bytes) {
        return (bytes[0] & 0xff) << 24 | (bytes[1] & 0xff) << 16 | (bytes[2] & 0xff) << 8 | (bytes[3] & 0xff);
    }

    public static float byteTofloat(byte[] bytes) {
        // For example, bytes 3F 80 00 00 give 1.0f.
        return Float.intBitsToFloat(byteArrayToInt(bytes));
    }
}
