/*
 * Checks the Bluetooth engine's auto-connect and its assembly of replies, while a handler
 * registered on the service engine collects every posted message object. Auto-connect must pick a
 * bonded meter, report success, and post a disconnect once the meter powers off. With only a
 * non-meter device bonded, named or not, it must post a connect fail each time. A last test feeds
 * raw fragments through onRead to check that an error reply arrives whole and leaves nothing
 * behind for the next command.
 */
package com.dalrevex.sdk.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brarero.fhp2.Host;
import com.dalrevex.sdk.command.FHP2Commands;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.servicesend.ConnectFailSendMsg;
import com.dalrevex.sdk.service.servicesend.ConnectSuccessSendMsg;
import com.dalrevex.sdk.service.servicesend.DisConnectSendMsg;
import com.dalrevex.sdk.service.signal.cmd.GetXPonInfoSignal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BluetoothEngineTest extends Host {
    private final List<Object> messages = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(msg.obj);
        }
    };

    /**
     * Adding the handler before each test and removing it after keeps one test's handler from
     * collecting the next test's messages.
     */
    @Before
    public void listen() {
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    @After
    public void stopListening() {
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    @Test
    public void autoConnectPicksTheMeterAndTellsTheLinkDropping() throws Exception {
        bondMeter("FHP2A04", BluetoothDevice.DEVICE_TYPE_CLASSIC);
        BluetoothEngine.getBluetoothEngine().autoConnectBluetooth();
        waitFor(() -> BluetoothEngine.getBluetoothEngine().getConnectStatus());
        waitFor(() -> messages.stream().anyMatch(m -> m instanceof ConnectSuccessSendMsg));

        powerOffMeter();
        waitFor(() -> messages.stream().anyMatch(m -> m instanceof DisConnectSendMsg));
        assertTrue(!BluetoothEngine.getBluetoothEngine().getConnectStatus());
    }

    @Test
    public void autoConnectWithoutAMeterPostsConnectFail() throws Exception {
        BluetoothDevice headset = bondMeter("Headset", BluetoothDevice.DEVICE_TYPE_CLASSIC);
        BluetoothEngine.getBluetoothEngine().autoConnectBluetooth();
        waitFor(() -> messages.stream().anyMatch(m -> m instanceof ConnectFailSendMsg));

        shadowOf(headset).setName(null);
        BluetoothEngine.getBluetoothEngine().autoConnectBluetooth();
        // A count of two shows that the second attempt, with a null device name, posts its own
        // failure.
        waitFor(() -> messages.stream().filter(m -> m instanceof ConnectFailSendMsg).count() == 2);
    }

    @Test
    public void anErrorReplyLeavesNoFragmentForTheNextReply() throws Exception {
        BluetoothDevice device = connectMeter("FHP2A04", BluetoothDevice.DEVICE_TYPE_CLASSIC);
        List<String> replies = new CopyOnWriteArrayList<>();
        BluetoothEngine engine = BluetoothEngine.getBluetoothEngine();
        engine.sendData(new FHP2Commands("get power"), new BluetoothEngine.BluetoothResultCallBack() {
            @Override
            public void onResult(BluetoothDevice bluetoothDevice, byte[] value) {
                replies.add(new String(value));
            }

            @Override
            public void onWriteFailed() {
            }
        });
        waitFor(() -> replies.size() == 1);
        // The two fragments form one reply only once "error" arrives; the callback must get them
        // joined as one string.
        engine.onRead(device, "get power: ".getBytes());
        engine.onRead(device, "error".getBytes());
        assertEquals("get power: error", replies.get(1));

        engine.sendData(new GetXPonInfoSignal());
        waitFor(() -> replies.size() == 3);
        assertEquals("error\n", replies.get(2));
    }
}
