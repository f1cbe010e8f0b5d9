/*
 * Sends a file over the given streams with YModem, one byte-level exchange at a time. send reads
 * the whole file, waits for 'C', sends block 0 with the name and size, then waits for 'C' again.
 * It then sends 1024-byte data blocks and EOT, and finally the empty closing block 0. sendBlock
 * frames and retries each block. Every read goes through read, which polls available so a silent
 * device ends in a time-out. Progress and failure go to the callback, and after a failure send
 * returns early.
 */
package com.brarero.upgrade.ymodem;

import com.dalrevex.sdk.util.CrcUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * YModem-1K sender: waits for the receiver's 'C', sends block 0 (file name and size), the data
 * in 1024-byte blocks with CRC-16, then EOT and the empty closing block 0.
 */
public class YModem {
    private static final byte SOH = 0x01;
    private static final byte STX = 0x02;
    private static final byte EOT = 0x04;
    private static final byte ACK = 0x06;
    private static final byte NAK = 0x15;
    private static final byte CAN = 0x18;
    private static final byte CRC = 'C';
    /**
     * Both block retries and EOT retries stop at this many attempts.
     */
    private static final int MAX_ERRORS = 10;
    /**
     * Milliseconds per single read. waitFor restarts it for each byte, so stray bytes can stretch
     * the total wait.
     */
    private static final long TIMEOUT = 10000;

    private final InputStream inputStream;
    private final OutputStream outputStream;
    private final YModemUpgradeCallBack callBack;

    public YModem(InputStream inputStream, OutputStream outputStream, YModemUpgradeCallBack callBack) {
        this.inputStream = inputStream;
        this.outputStream = outputStream;
        this.callBack = callBack;
    }

    public void send(File file) throws IOException {
        // An unreadable file throws here, before startConnect is reported.
        byte[] data = Files.readAllBytes(file.toPath());
        callBack.startConnect();
        if (!waitFor(CRC)) {
            callBack.onFail("No answer from the device");
            return;
        }
        // Gives the name, a NUL, then the size as decimal ASCII. copyOf pads this with zeros to
        // 128 bytes, and cuts a longer string at 128.
        byte[] header = Arrays.copyOf((file.getName() + "\0" + data.length).getBytes(StandardCharsets.US_ASCII), 128);
        if (!sendBlock(SOH, 0, header)) {
            return;
        }
        if (!waitFor(CRC)) {
            callBack.onFail("No answer from the device");
            return;
        }
        callBack.startSend();
        // Block numbers start at 1 because block 0 is the header. Example: 2500 bytes are sent in
        // blocks 1 to 3, at offsets 0, 1024 and 2048.
        for (int offset = 0, number = 1; offset < data.length; offset += 1024, number++) {
            // copyOfRange past the end pads with zeros so the block is always 1024 bytes long.
            byte[] block = Arrays.copyOfRange(data, offset, offset + 1024);
            // Refills the pad with 0x1A. Example: the last block of 2500 bytes holds 452 data
            // bytes, and bytes 452 to 1023 become 0x1A.
            Arrays.fill(block, Math.min(1024, data.length - offset), 1024, (byte) 0x1A);
            if (!sendBlock(STX, number, block)) {
                return;
            }
            // The 100L keeps the product in long so large files cannot overflow. For 2500 bytes
            // the steps are 40, 81 and 100. An empty file skips this loop, so there is no division
            // by zero.
            callBack.sendProgress((int) (Math.min(data.length, offset + 1024) * 100L / data.length));
        }
        int answer = NAK;
        // EOT is repeated only while the answer is NAK. A time-out (-1) or any other byte ends the
        // loop at once.
        for (int errors = 0; answer == NAK && errors < MAX_ERRORS; errors++) {
            outputStream.write(EOT);
            outputStream.flush();
            answer = read();
        }
        // After the ACK to EOT, the receiver must ask with 'C' for the closing block before it is
        // sent.
        if (answer != ACK || !waitFor(CRC)) {
            callBack.onFail("The device did not accept the end of the file");
            return;
        }
        // An all-zero 128-byte block 0 marks the end of the batch. sendFinish is reported only
        // once it is acknowledged.
        if (sendBlock(SOH, 0, new byte[128])) {
            callBack.sendFinish();
        }
    }

    /**
     * Sends a block until it is acknowledged; reports onFail after too many NAKs, a time-out or
     * a cancel.
     */
    private boolean sendBlock(byte head, int number, byte[] data) throws IOException {
        // The layout is the head byte, the block number, its complement, the data, and then two
        // CRC bytes.
        byte[] block = new byte[data.length + 5];
        block[0] = head;
        block[1] = (byte) number;
        // For number 1 this is 0xFE. Both bytes wrap past 255, so block 256 goes out as 0x00 and
        // 0xFF.
        block[2] = (byte) ~number;
        System.arraycopy(data, 0, block, 3, data.length);
        // The CRC covers only the data bytes, and it is sent with the high byte first.
        int crc = CrcUtil.CRC16_Table(data, data.length);
        block[block.length - 2] = (byte) (crc >> 8);
        block[block.length - 1] = (byte) crc;
        for (int errors = 0; errors < MAX_ERRORS; errors++) {
            outputStream.write(block);
            outputStream.flush();
            int answer;
            // Any byte other than these four is ignored, and reading goes on until a decisive one
            // or a time-out.
            do {
                answer = read();
            } while (answer != ACK && answer != NAK && answer != CAN && answer != -1);
            if (answer == ACK) {
                return true;
            }
            // CAN or a time-out gives up at once. Only NAK resends, up to MAX_ERRORS times.
            if (answer != NAK) {
                break;
            }
        }
        callBack.onFail("Block " + number + " was not accepted");
        return false;
    }

    /**
     * Drops bytes until the expected one comes. Returns false only on a time-out.
     */
    private boolean waitFor(byte expected) throws IOException {
        int b;
        do {
            b = read();
        } while (b != -1 && b != expected);
        return b == expected;
    }

    /**
     * @return the next byte, or -1 when none comes within the time-out
     */
    private int read() throws IOException {
        long end = System.currentTimeMillis() + TIMEOUT;
        // Polling available, not a plain blocking read, lets a silent device end in -1 after
        // TIMEOUT.
        while (inputStream.available() == 0) {
            if (System.currentTimeMillis() > end) {
                return -1;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt during the sleep becomes an IOException, which ends send.
                throw new IOException(e);
            }
        }
        return inputStream.read();
    }
}
