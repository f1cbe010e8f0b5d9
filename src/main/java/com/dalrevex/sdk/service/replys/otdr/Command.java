/*
 * Lists the operation-type bytes and message-type bytes that a frame may carry. The two public
 * methods answer membership by a linear scan of the matching array.
 */
package com.dalrevex.sdk.service.replys.otdr;

/**
 * 帧中的操作类型与消息类型
 */
public class Command {
    public static final byte[] operationType = {0x01, 0x02};
    /**
     * 请求及其回复：0xf4/0xf5 Otdr 开关，0xf6/0xf7 曲线数据，0xf8/0xf9 计算结果
     */
    public static final byte[] messageType = {(byte) 0xf4, (byte) 0xf5, (byte) 0xf6, (byte) 0xf7, (byte) 0xf8, (byte) 0xf9};

    public static boolean operationTypeContains(byte type) {
        return contains(operationType, type);
    }

    public static boolean messageTypeContains(byte type) {
        return contains(messageType, type);
    }

    /**
     * Compares signed bytes, so callers pass values that are already bytes; for example, (byte)
     * 0xf6 matches an entry, while the int literal 0xf6 would not compile as an argument.
     */
    private static boolean contains(byte[] types, byte type) {
        for (byte b : types) {
            if (b == type) {
                return true;
            }
        }
        return false;
    }
}
