/*
 * Runs a ConnectThread against Robolectric's shadow Bluetooth socket through the whole life of a
 * link. After the listener reports success, one frame fed into the socket's input must reach it
 * both as raw bytes and as one parsed reply. A written command must then appear on the socket's
 * output, and ending the input must bring a disconnect event.
 */
package com.dalrevex.sdk.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.dalrevex.sdk.command.FHP2Commands;
import com.dalrevex.sdk.service.replys.IReply;
import com.dalrevex.sdk.service.replys.otdr.SetOtdrOnOffReply;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ConnectThreadTest {
    private final List<Object> events = new CopyOnWriteArrayList<>();
    /**
     * Raw chunks from readMsg(byte[]) joined in arrival order; they must equal the fed frame, so
     * chunking is allowed but no lost, repeated or reordered bytes.
     */
    private final ByteArrayOutputStream reads = new ByteArrayOutputStream();

    @Test
    public void readsFramesWritesSignalsAndReportsTheDrop() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("00:15:83:3C:A0:01");
        ConnectThread thread = new ConnectThread(device, adapter, new BluetoothEngine.ConnectBluetoothListener() {
            @Override
            public void connectSuccess() {
                events.add("success");
            }

            @Override
            public void connectFail() {
                events.add("fail");
            }

            @Override
            public void disConnect() {
                events.add("disconnect");
            }

            @Override
            public synchronized void readMsg(byte[] data) {
                reads.write(data, 0, data.length);
            }

            @Override
            public void readMsg(IReply iReply) {
                events.add(iReply);
            }
        });
        thread.start();
        await(() -> events.contains("success"));
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());

        byte[] frame = ByteManager2Test.frame(0xf5, new byte[]{1});
        // Fed as the first 5 bytes and then the rest, so the thread must join a frame that arrives
        // split before parsing it.
        shadowOf(socket).getInputStreamFeeder().write(frame, 0, 5);
        shadowOf(socket).getInputStreamFeeder().write(frame, 5, frame.length - 5);
        await(() -> events.stream().anyMatch(e -> e instanceof SetOtdrOnOffReply));
        assertArrayEquals(frame, reads.toByteArray());
        // Exactly one reply: neither the first part alone nor the rest may yield another.
        assertEquals(1, events.stream().filter(e -> e instanceof IReply).count());

        FHP2Commands signal = new FHP2Commands("get power", "CW1550", "and more words");
        thread.write(signal);
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        // One byte per character of the signal text, which holds for its ASCII text.
        byte[] written = new byte[signal.getSignalValue().length()];
        for (int i = 0; i < written.length; i++) {
            written[i] = (byte) sink.read();
        }
        assertEquals(signal.getSignalValue(), new String(written));

        shadowOf(socket).getInputStreamFeeder().close();
        await(() -> events.contains("disconnect"));
        thread.close();
        assertFalse(thread.isConnected());
    }

    /**
     * Polls every 10 ms for up to 1000 rounds, about 10 seconds, then asserts once more so a
     * timeout fails the test.
     */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
