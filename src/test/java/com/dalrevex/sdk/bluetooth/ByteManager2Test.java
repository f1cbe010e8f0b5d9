/*
 * Checks ByteManager2's frame parser. Bytes go in with putData and replies come out one at a time
 * from paseData, which returns null while a frame is incomplete or the buffer is empty. The frame
 * helper builds valid frames. The tests cover the CRC, on/off and raw-data replies given whole or
 * split, the field offsets of a calculation result, and FailReply for a wrong head, an unknown
 * message type or a bad CRC.
 */
package com.dalrevex.sdk.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalrevex.sdk.service.replys.blue.FailReply;
import com.dalrevex.sdk.service.replys.otdr.GetOtdrCalulationResultDataReply;
import com.dalrevex.sdk.service.replys.otdr.GetOtdrResultRawDataReply;
import com.dalrevex.sdk.service.replys.otdr.SetOtdrOnOffReply;
import com.dalrevex.sdk.util.CrcUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ByteManager2Test {
    private final ByteManager2 byteManager = new ByteManager2();

    /**
     * A frame by ByteManager2's rules: head, operation and message type, four data bytes (the
     * last the length's high byte), the length's low byte, the payload and the CRC.
     */
    static byte[] frame(int messageType, byte[] payload) {
        // size counts the nine header bytes plus the payload and is written into the length field;
        // the CRC over those size bytes adds two more. A one-byte payload gives size 10 and a
        // 12-byte frame.
        int size = 9 + payload.length;
        ByteBuffer frame = ByteBuffer.allocate(size + 2).put(new byte[]{0x30, 0x01, 0x01, (byte) messageType, 0, 0, 0})
                .putShort((short) size).put(payload);
        // The CRC goes at the end in big-endian order, ByteBuffer's default.
        return frame.putShort((short) CrcUtil.CRC16_Table(frame.array(), size)).array();
    }

    @Test
    public void crcIsCrc16Xmodem() {
        // 0x31C3 is the standard CRC-16/XMODEM check value for the ASCII digits 1 to 9.
        assertEquals(0x31C3, CrcUtil.CRC16_Table("123456789".getBytes(), 9));
    }

    @Test
    public void onOffAndRawDataFramesAreParsedWholeOrInPieces() {
        byteManager.putData(frame(0xf5, new byte[]{1}));
        assertTrue(byteManager.paseData() instanceof SetOtdrOnOffReply);

        byte[] raw = frame(0xf7, ByteBuffer.allocate(6).putShort((short) 100).putShort((short) -200).putShort((short) 3000).array());
        // The six-byte payload makes a 17-byte frame. Cutting it at 12 leaves the frame short, so
        // the first paseData returns null and the second finds the whole frame.
        byteManager.putData(Arrays.copyOf(raw, 12));
        assertNull(byteManager.paseData());
        byteManager.putData(Arrays.copyOfRange(raw, 12, raw.length));
        GetOtdrResultRawDataReply reply = (GetOtdrResultRawDataReply) byteManager.paseData();
        assertArrayEquals(new short[]{100, -200, 3000}, reply.events);
        // The buffer is empty after the reply is taken, so another call gives null.
        assertNull(byteManager.paseData());
    }

    @Test
    public void calculationResultFieldsAreReadWhereTheyWereSent() {
        // 537 payload bytes give a size of 546. Each value is put at an absolute payload offset
        // and must come back in the matching field; for example, offsets 15 and 19 become the
        // first two event positions.
        ByteBuffer payload = ByteBuffer.allocate(546 - 9);
        payload.putShort(0, (short) 1550).putShort(2, (short) 100).putShort(5, (short) 12).putFloat(11, 1.4682f);
        payload.putInt(15, 320).putInt(19, 4096).putFloat(175, 0.35f).putFloat(179, 1.2f);
        payload.put(355, (byte) 2).putFloat(456, 1.55f).put(536, (byte) 1);
        byteManager.putData(frame(0xf9, payload.array()));
        GetOtdrCalulationResultDataReply reply = (GetOtdrCalulationResultDataReply) byteManager.paseData();
        assertEquals(1550, reply.wavelength);
        assertEquals(100, reply.pulseWidth);
        assertEquals(12, reply.paramLen);
        assertEquals(1.4682f, reply.Index_N, 0);
        assertEquals(320, reply.Event_Array[0]);
        assertEquals(4096, reply.Event_Array[1]);
        assertEquals(0.35f, reply.Event_Loss[0], 0);
        assertEquals(1.2f, reply.Event_Loss[1], 0);
        assertEquals(2, reply.Valid_Num);
        assertEquals(1.55f, reply.Total_Loss[0], 0);
        assertEquals(1, reply.Link_Type);
    }

    @Test
    public void badFramesGiveFailReplies() {
        byte[] wrongHead = frame(0xf5, new byte[]{1});
        wrongHead[0] = 0x31;
        byte[] unknownType = frame(0xf0, new byte[]{1});
        byte[] badCrc = frame(0xf5, new byte[]{1});
        // Bumping the last byte changes the CRC's low byte, so the check fails.
        badCrc[badCrc.length - 1]++;
        for (byte[] bad : new byte[][]{wrongHead, unknownType, badCrc}) {
            // Each bad frame goes to a fresh manager so no leftover bytes from one affect the
            // next.
            ByteManager2 manager = new ByteManager2();
            manager.putData(bad);
            assertTrue(manager.paseData() instanceof FailReply);
        }
    }
}
