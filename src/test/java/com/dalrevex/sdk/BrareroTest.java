package com.dalrevex.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;

import com.brarero.fhp2.Host;
import com.dalrevex.sdk.pojo.onutest.LoIdInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BrareroTest extends Host {
    private final List<String> events = new CopyOnWriteArrayList<>();

    private final Brarero.ConnectBluetoothListener listener = new Brarero.ConnectBluetoothListener() {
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
    };

    @Test
    public void walkThroughConnectsTheBondedMeterAndTellsTheLink() throws Exception {
        bondMeter("FHP2A04", BluetoothDevice.DEVICE_TYPE_CLASSIC);
        new com.dalrevex.sdk.Test().test();
        Brarero.getInstance().setConnectBluetoothListener(listener);
        waitFor(() -> events.contains("success"));
        powerOffMeter();
        waitFor(() -> events.contains("disconnect"));

        BluetoothDevice headset = bondMeter("Headset", BluetoothDevice.DEVICE_TYPE_CLASSIC);
        // A bonded headset is not a meter, so connecting must report fail. Clearing its name then
        // checks that a null device name also ends in fail.
        Brarero.getInstance().connectBluetooth(null);
        assertEquals("fail", events.get(events.size() - 1));
        shadowOf(headset).setName(null);
        events.clear();
        Brarero.getInstance().connectBluetooth(null);
        assertEquals("fail", events.get(0));
    }

    @Test
    public void loidAndSnOperationsSetTheOnuThroughTheMeter() throws Exception {
        LoidSettingOperation loidSetting = new LoidSettingOperation();
        loidSetting.setSetLoidListener(isResult -> events.add("loid " + isResult));
        CatOperation cat = new CatOperation();
        CatOperation.SetLoidListener catLoid = new CatOperation.SetLoidListener() {
            @Override
            public void setLoidResult(boolean isSuccess) {
                events.add("cat loid " + isSuccess);
            }

            @Override
            public void bluetoothDisconnect() {
                events.add("cat disconnected");
            }
        };
        CatOperation.SetSNListener catSn = new CatOperation.SetSNListener() {
            @Override
            public void setSNListener(boolean isSuccess) {
                events.add("cat sn " + isSuccess);
            }

            @Override
            public void bluetoothDisconnect() {
                events.add("cat disconnected");
            }
        };
        LoIdInfo info = new LoIdInfo();
        info.setLoId("loid0001");
        info.setPassword("pw01");
        info.setOnuSn("ABCD12345678");
        info.setSnPwd("snpw");
        loidSetting.setLoid(info);
        cat.setLoid("loid0002", catLoid);
        cat.setSN("ABCD00000001", "pw", catSn);
        // With no link, setLoid reports false through its result listener while both cat
        // operations report through bluetoothDisconnect, in calling order.
        assertEquals(List.of("loid false", "cat disconnected", "cat disconnected"), events);

        connectMeter("FHP2A04", BluetoothDevice.DEVICE_TYPE_CLASSIC);
        await(() -> loidSetting.setLoid(info), "loid true");
        assertEquals(Map.of("loid", "loid0001", "password", "pw01", "sn", "ABCD12345678", "snPwd", "snpw"), meter.onu());
        // A 27-character LOID must be refused, reporting false.
        info.setLoId("a-loid-longer-than-24-chars");
        await(() -> loidSetting.setLoid(info), "loid false");
        await(() -> cat.setLoid("loid0002", catLoid), "cat loid true");
        await(() -> cat.setSN("ABCD00000001", "pw", catSn), "cat sn true");
        // Each cat call changes only the fields it sets: setLoid changes loid, and setSN changes
        // sn and snPwd. The password written by the earlier setLoid stays.
        assertEquals(Map.of("loid", "loid0002", "password", "pw01", "sn", "ABCD00000001", "snPwd", "pw"), meter.onu());
    }

    /**
     * Clears events, runs the operation and waits for the first event. The list must then hold
     * exactly the expected result, so any extra callback already delivered also fails the test.
     */
    private void await(Runnable operation, String result) {
        events.clear();
        operation.run();
        waitFor(() -> !events.isEmpty());
        assertEquals(List.of(result), events);
    }
}
