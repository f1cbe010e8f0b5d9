/*
 * Base reply that keeps a whole received frame and derives its length from the frame's header
 * bytes.
 */
package com.dalrevex.sdk.service.replys.blue;

import com.dalrevex.sdk.service.replys.IReply;
import com.dalrevex.sdk.util.CalculationUtil;

/**
 * 蓝牙帧回复的基类
 */
public class BlueReplyBase implements IReply {
    /**
     * 整帧数据（含 CRC）
     */
    public byte[] data;
    /**
     * 帧长度（不含 CRC），与 ByteManager2 的读法相同
     */
    public short dataSize;

    public void paseData(byte[] datas) {
        data = datas;
        // When byte 3 is above 0x17, the length is the big-endian short in bytes 7 and 8;
        // otherwise it is byte 8 alone. For example, bytes 7 and 8 of 0x01 0x20 give 288. A frame
        // shorter than 9 bytes throws ArrayIndexOutOfBoundsException.
        dataSize = ((datas[3] & 0xff) > 0x17) ? CalculationUtil.bytesToShort(datas[7], datas[8]) : datas[8];
    }
}
