/*
 * Decodes an OTDR calculation-result reply from a byte frame into public fields. The header holds
 * wavelength, pulse width, parameter length, sample frequency and refractive index, followed by
 * fixed blocks of 20 event values each. paseData first lets BlueReplyBase handle the frame. It
 * then copies each block from a fixed offset and converts it with parseInt or parseFloat, which
 * cut a block into 4-byte groups. The copies reach byte 544, so datas must hold at least 545 bytes
 * or an arraycopy throws.
 */
package com.dalrevex.sdk.service.replys.otdr;

import com.dalrevex.sdk.service.replys.blue.BlueReplyBase;
import com.dalrevex.sdk.util.CalculationUtil;

import java.util.Arrays;

/**
 * Otdr计算结果参数
 */
public class GetOtdrCalulationResultDataReply extends BlueReplyBase {
	/**
	 * 波长
	 */
	public short wavelength;
	/**
	 * 解析数组中的有效参数长度
	 */
	public int paramLen;
	/**
	 * 脉宽
	 */
	public short pulseWidth;
	/**
	 * 抽样频率
	 */
	public float Sample_freaq;
	/**
	 * 折射率
	 */
	public float Index_N;
	/**
	 * 事件点索引位置
	 */
	public int Event_Array[] = new int[20];
	/**
	 * 事件点结束位置
	 */
	public int Event_End_Array[] = new int[20];
	/**
	 * 事件点衰减
	 */
	public float Event_Loss[] = new float[20];
	/**
	 * 反射类型
	 */
	public byte Reflect_Type[] = new byte[20];
	/**
	 * 事件点高度
	 */
	public float Event_Hight[] = new float[20];
	/**
	 * 事件点有效数量
	 */
	public int Valid_Num;
	/**
	 * 事件点类型
	 */
	public byte Event_type[] = new byte[20];
	/**
	 * 线性拟合系数k
	 */
	public float Line_k[] = new float[20];
	/**
	 * 链路总损耗
	 */
	public float Total_Loss[] = new float[20];
	/**
	 * 链路类型
	 */
	public int Link_Type;

	@Override
	public void paseData(byte datas[]) {
		super.paseData(datas);
		// Two bytes per value are read at offsets 9–10 and 11–12; byte 13 is skipped, and the
		// parameter length comes from 14–15, widened from short to int.
		wavelength = CalculationUtil.bytesToShort(datas[9], datas[10]);
		pulseWidth = CalculationUtil.bytesToShort(datas[11], datas[12]);
		paramLen = CalculationUtil.bytesToShort(datas[14], datas[15]);

		// Each 4-byte value is copied out first because byteTofloat takes a whole array; offsets
		// 16 and 20 hold the sample frequency and the refractive index.
		byte[] byte_sa = new byte[4];
		System.arraycopy(datas, 16, byte_sa, 0, 4);
		Sample_freaq = CalculationUtil.byteTofloat(byte_sa);

		byte[] byte_in = new byte[4];
		System.arraycopy(datas, 20, byte_in, 0, 4);
		Index_N = CalculationUtil.byteTofloat(byte_in);

		// Each 80-byte block holds 20 four-byte values, which exactly fills a 20-slot array; the
		// blocks at 24, 104 and 184 are 80 bytes apart, and the reflect-type bytes follow at 264.
		byte[] byte_eva = new byte[80];
		System.arraycopy(datas, 24, byte_eva, 0, byte_eva.length);
		parseInt(byte_eva, Event_Array);

		byte[] byte_eea = new byte[80];
		System.arraycopy(datas, 104, byte_eea, 0, byte_eea.length);
		parseInt(byte_eea, Event_End_Array);

		byte[] byte_el = new byte[80];
		System.arraycopy(datas, 184, byte_el, 0, byte_el.length);
		parseFloat(byte_el, Event_Loss);

		// Reflect types take one byte per event, copied straight from offsets 264–283 into the
		// 20-byte array.
		System.arraycopy(datas, 264, Reflect_Type, 0, Reflect_Type.length);

		byte[] byte_eh = new byte[80];
		System.arraycopy(datas, 284, byte_eh, 0, byte_eh.length);
		parseFloat(byte_eh, Event_Hight);

		Valid_Num = data[364];

		// Event types use the same one-byte-per-event layout at 365–384, so the float blocks that
		// follow start at 385 and 465.
		System.arraycopy(datas, 365, Event_type, 0, Event_type.length);

		byte[] byte_lk = new byte[80];
		System.arraycopy(datas, 385, byte_lk, 0, byte_lk.length);
		parseFloat(byte_lk, Line_k);

		byte[] byte_tl = new byte[80];
		System.arraycopy(datas, 465, byte_tl, 0, byte_tl.length);
		parseFloat(byte_tl, Total_Loss);

		Link_Type = data[545];
	}

	/**
	 * Groups bytes four at a time, writing one value each time j reaches the last byte of a group
	 * (j = 3, 7, …, 79), so 80 bytes fill ints[0..19]. A trailing partial group is ignored, and
	 * more groups than ints has slots throws ArrayIndexOutOfBoundsException.
	 */
	private void parseInt(byte[] bytes, int[] ints) {
		int i = 0;
		for (int j = 0; j < bytes.length; j++) {
			if ((j + 1) % 4 == 0) {
				byte[] byte1 = new byte[4];
				byte1[0] = bytes[j - 3];
				byte1[1] = bytes[j - 2];
				byte1[2] = bytes[j - 1];
				byte1[3] = bytes[j];
				ints[i] = CalculationUtil.byteArrayToInt(byte1);
				i++;
			}
		}
	}

	/**
	 * Uses the same 4-byte grouping as parseInt but hands each group to byteTofloat, so 80 bytes
	 * fill floats[0..19].
	 */
	private void parseFloat(byte[] bytes, float[] floats) {
		int i = 0;
		for (int j = 0; j < bytes.length; j++) {
			if ((j + 1) % 4 == 0) {
				byte[] byte1 = new byte[4];
				byte1[0] = bytes[j - 3];
				byte1[1] = bytes[j - 2];
				byte1[2] = bytes[j - 1];
				byte1[3] = bytes[j];
				floats[i] = CalculationUtil.byteTofloat(byte1);
				i++;
			}
		}
	}

	/**
	 * Puts every field on its own line and expands the arrays with Arrays.toString, for logging.
	 */
	@Override
	public String toString() {
		return "GetOtdrCalulationResultDataReply{" +
				"\nwavelength=" + wavelength +
				",\nparamLen=" + paramLen +
				",\npulseWidth=" + pulseWidth +
				",\nSample_freaq=" + Sample_freaq +
				",\nIndex_N=" + Index_N +
				",\nEvent_Array=" + Arrays.toString(Event_Array) +
				",\nEvent_End_Array=" + Arrays.toString(Event_End_Array) +
				",\nEvent_Loss=" + Arrays.toString(Event_Loss) +
				",\nReflect_Type=" + Arrays.toString(Reflect_Type) +
				",\nEvent_Hight=" + Arrays.toString(Event_Hight) +
				",\nValid_Num=" + Valid_Num +
				",\nEvent_type=" + Arrays.toString(Event_type) +
				",\nLine_k=" + Arrays.toString(Line_k) +
				",\nTotal_Loss=" + Arrays.toString(Total_Loss) +
				",\nLink_Type=" + Link_Type +
				'}';
	}
}
