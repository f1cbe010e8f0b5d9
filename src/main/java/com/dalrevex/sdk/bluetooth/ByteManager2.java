package com.dalrevex.sdk.bluetooth;

import com.dalrevex.sdk.service.replys.blue.BlueReplyBase;
import com.dalrevex.sdk.service.replys.blue.FailReply;
import com.dalrevex.sdk.service.replys.otdr.Command;
import com.dalrevex.sdk.service.replys.otdr.GetOtdrCalulationResultDataReply;
import com.dalrevex.sdk.service.replys.otdr.GetOtdrResultRawDataReply;
import com.dalrevex.sdk.service.replys.otdr.SetOtdrOnOffReply;
import com.dalrevex.sdk.util.CrcUtil;
import com.dalrevex.sdk.util.LogcatUtil;

import java.util.Hashtable;
import java.util.LinkedList;

/**
 * Parses the data received over Bluetooth.
 * The public methods may be called from several threads at once.
 */
public class ByteManager2 {

    //received bytes waiting to be parsed
    private LinkedList<Byte> bytesQueue = new LinkedList<>();
    //message type -> reply class
    private Hashtable<Byte, Class<? extends BlueReplyBase>> replyTable = new Hashtable<>();


    private static volatile ByteManager2 byteManager;

    /**
     * Creates the singleton under a lock.
     */
    private synchronized static void syncInit() {
        if (byteManager == null) {
            byteManager = new ByteManager2();
        }
    }

    /***
     * Returns the singleton.
     * @return the singleton
     */
    public static ByteManager2 getByteManager() {
        if (byteManager == null) {
            syncInit();
        }
        return byteManager;
    }


    public ByteManager2() {
        replyTable.put((byte) 0xf5, SetOtdrOnOffReply.class);
        replyTable.put((byte) 0xf7, GetOtdrResultRawDataReply.class);
        replyTable.put((byte) 0xf9, GetOtdrCalulationResultDataReply.class);
    }


    /**
     * Appends received bytes to the buffer.
     *
     * @param datas bytes to buffer
     */
    public synchronized void putData(byte[] datas) {
        for (byte b : datas) {
            bytesQueue.add(b);
        }
    }

    /**
     * Takes at most one frame from the buffered data.
     *
     * @return the matching reply, or null if no complete frame is available
     */
    public synchronized BlueReplyBase paseData() {
        if (this.bytesQueue.size() == 0)
            return null;

        //frame layout: 0x30, 0x01, operation type, message type, 4 data bytes, length, payload, 2 CRC bytes

        //fewer than the minimum 9 bytes: wait for more data before parsing
        if (this.bytesQueue.size() < 9) {
            return null;
        }
        if (bytesQueue.get(0) != 0x30) {
            return new FailReply("\u524d\u5bfc\u78011\u4e0d\u5bf9\uff1a" + bytesQueue.poll());
        }
        if (bytesQueue.get(1) != 0x01) {
            return new FailReply("\u524d\u5bfc\u78012\u4e0d\u5bf9\uff1a" + String.valueOf(bytesQueue.poll()) + " " + String.valueOf(bytesQueue.poll()));
        }
        if (!Command.operationTypeContains(bytesQueue.get(2))) {
            bytesQueue.poll();//head 1
            bytesQueue.poll();//head 2
            bytesQueue.poll();//operation type
            return new FailReply("\u64cd\u4f5c\u7c7b\u578b\u4e0d\u5bf9");
        }
        byte messageType = bytesQueue.get(3);
        if (!Command.messageTypeContains(messageType)) {
            bytesQueue.poll();//head 1
            bytesQueue.poll();//head 2
            bytesQueue.poll();//operation type
            bytesQueue.poll();//message type
            return new FailReply("\u6d88\u606f\u7c7b\u578b\u4e0d\u5bf9");
        }
        //message types above 0x17 carry a two byte length
        int messageTypeValue = messageType & 0xff;
        short lengthTemp = (messageTypeValue > 0x17) ? (short) (((bytesQueue.get(7) << 8)) | bytesQueue.get(8) & 0x00ff) : (short) (bytesQueue.get(8) & 0x00ff);
        if (lengthTemp < 1) {
            LogcatUtil.d("\u6570\u636e\u957f\u5ea6\u4e0d\u5bf9\uff1a" + lengthTemp);
            bytesQueue.poll();//head 1
            bytesQueue.poll();//head 2
            bytesQueue.poll();//operation type
            bytesQueue.poll();//message type
            bytesQueue.poll();//data 1
            bytesQueue.poll();//data 2
            bytesQueue.poll();//data 3
            bytesQueue.poll();//data 4
            bytesQueue.poll();//length
            return null;
        } else if (lengthTemp < 10) { //too short to be a valid frame, drop the header
            LogcatUtil.d("\u6570\u636e\u957f\u5ea6\u4e0d\u5bf9\uff1a" + lengthTemp);
            bytesQueue.poll();//head 1
            bytesQueue.poll();//head 2
            bytesQueue.poll();//operation type
            bytesQueue.poll();//message type
            bytesQueue.poll();//data 1
            bytesQueue.poll();//data 2
            bytesQueue.poll();//data 3
            bytesQueue.poll();//data 4
            bytesQueue.poll();//length
            return null;
        }

        LogcatUtil.d("\u6570\u636e\u957f\u5ea6\uff1a" + lengthTemp);
        //frame not complete yet: wait for the rest and parse again next time
        if (bytesQueue.size() < lengthTemp + 2) {
            LogcatUtil.d("\u6570\u636e\u957f\u5ea6\u4e0d\u591f\u3002\u3002\u3002" + bytesQueue.size());
            return null;
        }


        Frame frame = new Frame();
        frame.head1 = bytesQueue.poll();//head 1
        frame.head2 = bytesQueue.poll();//head 2
        frame.operationType = bytesQueue.poll();//operation type
        frame.messageType = bytesQueue.poll();//message type
        for (int i = 0; i < frame.data.length; i++) {
            frame.data[i] = bytesQueue.poll();
        }
        frame.length = bytesQueue.poll();
        messageTypeValue = frame.messageType & 0xff;
        frame.dataSize = (messageTypeValue > 0x17) ? (short) ((frame.data[3] << 8) | frame.length & 0x00ff) : (short) (frame.length & 0x00ff);

        frame.otherData = new byte[frame.dataSize - 9 + 2];

        for (int i = 0; i < frame.otherData.length; i++) {
            frame.otherData[i] = bytesQueue.poll();
        }
        frame.merge();
        //verify the CRC
        if (!frame.check()) {
            LogcatUtil.d("\u6821\u9a8c\u5931\u8d25\uff01\n" + "\u6570\u636e\u7c7b\u578b(messageType)\uff1a" + frame.messageType + " " + frame.toString());
            return new FailReply("CRC\u6570\u636e\u6821\u9a8c\u5931\u8d25:" + frame.messageType);
        }

        return paseReply(frame);
    }

    private BlueReplyBase paseReply(Frame frame) {
        LogcatUtil.e("\u56de\u8c03\u6570\u636e\u7c7b\u578b\uff1a" + frame.messageType);

        Class<? extends BlueReplyBase> aClass = replyTable.get(frame.messageType);
        if (aClass == null) {
            return new FailReply("\u627e\u4e0d\u5230\u76f8\u5e94\u7684\u7c7b\uff0c\u6570\u636e\u7c7b\u578b\u4e3a" + frame.messageType);
        }
        BlueReplyBase result = null;
        try {
            result = aClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        if (result == null) {
            return new FailReply("\u521d\u59cb\u5316\u5931\u8d25");
        }
        result.paseData(frame.getAllData());
        LogcatUtil.d(result.toString());
        return result;
    }


    /**
     * <p>Title: bytesToHexString </p>
     * <p>Description: converts a byte array to a hex string</p>
     *
     * @param src bytes to convert
     * @return the hex string, or null if src is null or empty
     */
    public String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * One received frame.
     */
    public class Frame {
        /**
         * head1          - byte 0
         * head2          - byte 1
         * operationType  - byte 2, see Command.operationType
         * messageType    - byte 3, see Command.messageType
         * data           - bytes 4 to 7
         * length         - byte 8
         * otherData      - the rest of the payload followed by the 2 CRC bytes
         */
        private byte head1;
        private byte head2;
        private byte operationType;
        private byte messageType;
        private byte[] data = new byte[4];
        private byte length;
        private byte[] otherData;
        private short dataSize;//frame length without the CRC
        private byte[] tmpData;


        public void merge() {
            tmpData = new byte[dataSize + 2];
            tmpData[0] = head1;
            tmpData[1] = head2;
            tmpData[2] = operationType;
            tmpData[3] = messageType;
            System.arraycopy(data, 0, tmpData, 4, data.length);
            tmpData[8] = length;
            System.arraycopy(otherData, 0, tmpData, 9, otherData.length);
        }

        /**
         * Returns the whole frame including the CRC.
         *
         * @return all bytes of the frame
         */
        public byte[] getAllData() {
            if (tmpData == null) {
                merge();
            }
            return tmpData;
        }

        /**
         * Verifies the CRC.
         */
        public boolean check() {
            if (tmpData == null || tmpData.length == 0) {
                merge();
            }
            byte[] bytes = new byte[dataSize];//all bytes except the CRC
            System.arraycopy(tmpData, 0, bytes, 0, dataSize);
            int i = CrcUtil.CRC16_Table(bytes, dataSize);
            if (tmpData[tmpData.length - 2] == (byte) (i >> 0x08) && tmpData[tmpData.length - 1] == (byte) i) {
                return true;
            }
            LogcatUtil.d("\u6821\u9a8c\u5931\u8d25\u7684\u6821\u9a8c\u5417\uff1a" + ((byte) (i >> 0x08) + 0xff) + " " + ((byte) i + 0xff));
            LogcatUtil.d(i + " " + (i & 0xffff));
            return false;
        }

        @Override
        public String toString() {
            return "Frame:" + bytesToHexString(getAllData());
        }
    }
}
