package com.brarero.upgrade.ymodem;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class YModemTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aBlockThatIsNeverAcceptedFailsAfterTenTries() throws Exception {
        File file = folder.newFile("fw.bin");
        Files.write(file.toPath(), new byte[1500]);
        byte[] answers = new byte[11];
        answers[0] = 'C';
        Arrays.fill(answers, 1, 11, (byte) 0x15);
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        List<String> calls = new ArrayList<>();
        new YModem(new ByteArrayInputStream(answers), sent, new YModemUpgradeCallBack() {
            @Override
            public void startConnect() {
                calls.add("connect");
            }

            @Override
            public void startSend() {
                calls.add("send");
            }

            @Override
            public void sendProgress(int progress) {
                calls.add("progress");
            }

            @Override
            public void sendFinish() {
                calls.add("finish");
            }

            @Override
            public void onFail(String method) {
                calls.add(method);
            }
        }).send(file);
        assertEquals(Arrays.asList("connect", "Block 0 was not accepted"), calls);
        byte[] block = Arrays.copyOf(sent.toByteArray(), 133);
        assertEquals(10 * 133, sent.size());
        assertEquals("fw.bin\u00001500", new String(block, 3, 11));
    }
}
