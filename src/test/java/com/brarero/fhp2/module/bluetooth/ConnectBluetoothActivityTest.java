/*
 * Drives ConnectBluetoothActivity against a MeterStandIn. When opened from MainActivity's connect
 * menu with Bluetooth off, it must ask to enable Bluetooth, list the single bonded meter, connect
 * on a tap and finish. It must also leave the product name in MainActivity's toolbar and the
 * device type in PreferenceManager. The classic and LE cases share connectFromTheMenu and differ
 * only in product name, Bluetooth type and expected type. A third test stops the meter first and
 * expects a failure toast while the activity stays open.
 */
package com.brarero.fhp2.module.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.brarero.fhp2.Host;
import com.brarero.fhp2.R;
import com.brarero.fhp2.module.main.MainActivity;
import com.dalrevex.sdk.bluetooth.BluetoothEngine;
import com.dalrevex.sdk.util.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConnectBluetoothActivityTest extends Host {

    @Test
    public void classicMeterConnectsFromTheMenuAndSetsTheType() throws Exception {
        connectFromTheMenu("FHP2B04", BluetoothDevice.DEVICE_TYPE_CLASSIC, PreferenceManager.DeviceType.TypeB);
    }

    @Test
    public void bleMeterConnectsFromTheMenuAndSetsTheType() throws Exception {
        connectFromTheMenu("FHP2G10", BluetoothDevice.DEVICE_TYPE_LE, PreferenceManager.DeviceType.TypeG);
    }

    @Test
    public void aFailedConnectionIsToldAndTheListStays() throws Exception {
        bondMeter("FHP2A04", BluetoothDevice.DEVICE_TYPE_CLASSIC);
        // Stopping the meter after bonding keeps the row listed while the connection attempt is
        // expected to fail.
        meter.stop();
        // The adapter is enabled up front, so this test skips the enable round trip that
        // connectFromTheMenu goes through.
        shadowOf(BluetoothEngine.getBluetoothEngine().getBluetoothAdapter()).setEnabled(true);
        ConnectBluetoothActivity connect = Robolectric.buildActivity(ConnectBluetoothActivity.class).setup().get();
        ListView list = connect.findViewById(R.id.lv_list);
        // getView builds row 0 so that performItemClick has a view to tap.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitFor(() -> "Connection failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(connect.isFinishing());
    }

    private void connectFromTheMenu(String product, int type, PreferenceManager.DeviceType deviceType) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        bondMeter(product, type);
        // Disabled first so that setting up ConnectBluetoothActivity must request Bluetooth, which
        // the following lines check.
        shadowOf(BluetoothEngine.getBluetoothEngine().getBluetoothAdapter()).setEnabled(false);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.connect_blue));
        // Robolectric records the started intent instead of launching it, so the test builds
        // ConnectBluetoothActivity from that intent itself.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ConnectBluetoothActivity connect = Robolectric.buildActivity(ConnectBluetoothActivity.class, intent).setup().get();
        Intent enable = shadowOf(connect).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        // The adapter is turned on before RESULT_OK is delivered, so when the activity handles the
        // result it finds Bluetooth enabled.
        shadowOf(BluetoothEngine.getBluetoothEngine().getBluetoothAdapter()).setEnabled(true);
        shadowOf(connect).receiveResult(enable, Activity.RESULT_OK, null);
        ListView list = connect.findViewById(R.id.lv_list);
        assertEquals(1, list.getAdapter().getCount());
        TextView row = (TextView) list.getAdapter().getView(0, null, list);
        // Each row shows the product name and the address on two lines, for example FHP2B04
        // followed by MeterStandIn.MAC.
        assertEquals(product + "\n" + meter.MAC, row.getText().toString());

        list.performItemClick(row, 0, 0);
        waitFor(connect::isFinishing);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The toolbar title must become the product name, for example FHP2G10 in the LE case.
        waitFor(() -> product.contentEquals(String.valueOf(toolbar.getTitle())));
        assertEquals(deviceType, PreferenceManager.getInstance().getDeviceType());

        main.onOptionsItemSelected(new RoboMenuItem(R.id.diss_connect_blue));
        // The status is read straight after the menu action, without waiting, so disconnecting
        // must clear it synchronously.
        assertFalse(BluetoothEngine.getBluetoothEngine().getConnectStatus());
    }
}
