/*
 * Walks the singleton GetPowerInfoOperation through a calibration against the meter that
 * connectMeter brings up, each call giving one listener reply in order. Before connecting, start
 * reports a disconnect, and a point before start is refused with error. Start, level 2, the point
 * -10.5 and end each get OK and leave one point keyed by 850 nm and level 2. A level after end is
 * refused again.
 */
package com.dalrevex.sdk.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;

import com.brarero.fhp2.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class GetPowerInfoOperationTest extends Host {
    private final List<String> replies = new CopyOnWriteArrayList<>();
    private final GetPowerInfoOperation.GetPowerValueListener listener = new GetPowerInfoOperation.GetPowerValueListener() {
        @Override
        public void onFail() {
            replies.add("fail");
        }

        @Override
        public void bluetoothDisconnect() {
            replies.add("disconnected");
        }

        @Override
        public void getPowerValue(String str) {
            replies.add(str);
        }
    };

    @Test
    public void calibrationPointsReachTheMeter() throws Exception {
        GetPowerInfoOperation operation = GetPowerInfoOperation.getInstance();
        operation.startCalibration(listener);
        awaitReply("disconnected");
        connectMeter("FHP2A04", BluetoothDevice.DEVICE_TYPE_CLASSIC);

        operation.writeValue(2, -10.5f, listener);
        awaitReply("error\n");
        operation.startCalibration(listener);
        awaitReply("OK\n");
        operation.setLevel(2, listener);
        awaitReply("OK\n");
        operation.writeValue(2, -10.5f, listener);
        awaitReply("OK\n");
        operation.endCalibration(listener);
        awaitReply("OK\n");
        assertEquals(Map.of("850nm level 2", "-10.5"), meter.calibration());
        operation.setLevel(3, listener);
        awaitReply("error\n");
    }

    /**
     * Takes the oldest reply and requires it to match with nothing else arrived, so a call giving
     * two replies fails; the message shows the list before removal.
     */
    private void awaitReply(String reply) {
        waitFor(() -> !replies.isEmpty());
        assertTrue(replies.toString(), replies.remove(0).equals(reply) && replies.isEmpty());
    }
}
