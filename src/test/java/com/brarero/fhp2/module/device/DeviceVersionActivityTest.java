/*
 * Exercises DeviceVersionActivity's buttons in one sequence against a connected FHP2A04
 * MeterStandIn. The sequence reads the version text, toggles the buzzer, resets, closes the
 * device, checks the not-connected alerts that follow, and reboots after reconnecting. Each step
 * clicks a button and then polls with waitFor, checking either the screen or the meter's own
 * state.
 */
package com.brarero.fhp2.module.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.widget.Button;
import android.widget.TextView;

import com.brarero.fhp2.Host;
import com.brarero.fhp2.R;
import com.dalrevex.sdk.bluetooth.BluetoothEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.MeterStandIn;

@RunWith(RobolectricTestRunner.class)
public class DeviceVersionActivityTest extends Host {

    @Test
    public void buttonsReachTheMeter() throws Exception {
        BluetoothDevice device = connectMeter("FHP2A04", BluetoothDevice.DEVICE_TYPE_CLASSIC);
        DeviceVersionActivity activity = Robolectric.buildActivity(DeviceVersionActivity.class).setup().get();
        Button read = activity.findViewById(R.id.bt_start);
        TextView text = activity.findViewById(R.id.tv_name);
        read.performClick();
        // The read button is disabled as soon as it is clicked; the next wait needs it re-enabled
        // with text present.
        assertFalse(read.isEnabled());
        waitFor(() -> read.isEnabled() && text.length() > 0);
        assertEquals("product Name:FHP2A04\nBT MAC:" + MeterStandIn.MAC + "\n\nSoftVer:1.0.2\nHardVer:2.0\n", text.getText().toString());

        Button buzzer = activity.findViewById(R.id.bt_buzzer);
        buzzer.performClick();
        waitFor(() -> buzzer.getText().toString().equals("Buzzer off"));
        buzzer.performClick();
        waitFor(() -> buzzer.getText().toString().equals("Buzzer on"));
        // Two clicks bring the label back to "Buzzer on", and the meter must report its buzzer as
        // off.
        assertFalse(meter.isBuzzer());

        // Clearing earlier toasts keeps an old "Set successfully" from satisfying the wait below.
        ShadowToast.reset();
        activity.findViewById(R.id.bt_reset).performClick();
        waitFor(() -> "Set successfully".equals(ShadowToast.getTextOfLatestToast()));
        // After reset, the meter's buzzer flag is true again, the opposite of what the toggling
        // left.
        assertTrue(meter.isBuzzer());

        activity.findViewById(R.id.bt_close).performClick();
        waitFor(() -> !BluetoothEngine.getBluetoothEngine().getConnectStatus());
        read.performClick();
        assertNotConnectedAlert();
        // Reset so that the second check sees the alert from the reset button, not the one from
        // read.
        ShadowAlertDialog.reset();
        activity.findViewById(R.id.bt_reset).performClick();
        assertNotConnectedAlert();

        connect(device);
        activity.findViewById(R.id.bt_reboot).performClick();
        // isReceiving turning true shows the reboot reached the meter; after 1.5 s more, the
        // engine must still report connected.
        waitFor(meter::isReceiving);
        idle(1500);
        assertTrue(BluetoothEngine.getBluetoothEngine().getConnectStatus());
    }

    private static void assertNotConnectedAlert() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Bluetooth is not connected", shadowOf(alert).getMessage().toString());
    }
}
