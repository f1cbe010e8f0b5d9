package com.dalrevex.sdk.bluetooth;

import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brarero.fhp2.Host;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.servicesend.ConnectFailSendMsg;
import com.dalrevex.sdk.service.servicesend.ConnectSuccessSendMsg;
import com.dalrevex.sdk.service.servicesend.DisConnectSendMsg;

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
        bondMeter("Headset", BluetoothDevice.DEVICE_TYPE_CLASSIC);
        BluetoothEngine.getBluetoothEngine().autoConnectBluetooth();
        waitFor(() -> messages.stream().anyMatch(m -> m instanceof ConnectFailSendMsg));
    }
}
