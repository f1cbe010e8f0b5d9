/*
 * Decodes an OTDR trace reply in which each pair of bytes after the 9-byte header is one
 * big-endian short sample.
 */
package com.dalrevex.sdk.service.replys.otdr;

import com.dalrevex.sdk.service.replys.blue.BlueReplyBase;
import com.dalrevex.sdk.util.LogcatUtil;

/**
 * Otdr曲线数据
 */
public class GetOtdrResultRawDataReply extends BlueReplyBase {
	/**
	 * 曲线各点的值（每两个字节组成一个大端序 short）
	 */
	public short events[];

	@Override
	public void paseData(byte datas[]) {
		super.paseData(datas);

		// The payload length is capped by both dataSize and the array, and is floored at 0. For
		// example, dataSize 109 with a 200-byte array gives 100 bytes, hence 50 samples.
		int rawLen = Math.max(0, Math.min(dataSize - 9, datas.length - 9));
		byte[] byte1 = new byte[rawLen];
		LogcatUtil.d("数据长度；"+byte1.length);

		System.arraycopy(datas, 9, byte1, 0, rawLen);
		events = new short[byte1.length / 2];
		int j = 0;
		for (int i = 0; i < byte1.length; i++) {
			if ((i + 1) % 2 == 0) {
				// An odd final byte is dropped. The bytes 0x01, 0xF4 give 256 + 244 = 500.
				events[j] = (short) (byte1[i - 1] << 8 | (byte1[i] & 0xff));
				j++;
			}
		}

	}

}
