package com.brarero.fhp2.module.power;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.widget.EditText;
import android.widget.Spinner;

import com.brarero.fhp2.Host;
import com.brarero.fhp2.R;
import com.dalrevex.sdk.bluetooth.BluetoothEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PowerSettingActivityTest extends Host {

    @Test
    public void setsWavelengthCorrectionAndClearsTheMeter() throws Exception {
        connectMeter("FHP2A04", BluetoothDevice.DEVICE_TYPE_CLASSIC);
        meter.answer("set wavelength 1490nm");
        meter.answer("cal start");
        meter.answer("cal point 1 -10");
        PowerSettingActivity activity = Robolectric.buildActivity(PowerSettingActivity.class).setup().get();
        Spinner spinner = activity.findViewById(R.id.spinner);
        // The test expects 1490nm at spinner position 3, so this waits for the screen to load the
        // meter's wavelength; position 2 below must map to 1310nm.
        waitFor(() -> spinner.getSelectedItemPosition() == 3);

        spinner.setSelection(2);
        idle(50);
        activity.findViewById(R.id.btn_setting).performClick();
        waitForToast("Set successfully");
        assertEquals("1310nm\n", meter.answer("get wavelength"));

        activity.findViewById(R.id.btn_clear).performClick();
        waitForToast("Set successfully");
        assertEquals("0\n", meter.answer("get history"));
        activity.findViewById(R.id.btn_clear_linear).performClick();
        waitForToast("Set successfully");
        assertTrue(meter.calibration().isEmpty());

        activity.findViewById(R.id.btn_setting_correction).performClick();
        // With the correction field empty the button only toasts, and the reading stays at -22.00
        // because nothing was sent.
        assertEquals("Please enter the power correction", ShadowToast.getTextOfLatestToast());
        assertEquals("-22.00\n", meter.answer("get power"));
        ((EditText) activity.findViewById(R.id.et_power)).setText("1.5");
        activity.findViewById(R.id.btn_setting_correction).performClick();
        waitForToast("Set successfully");
        // A correction of 1.5 raises -22.00 to -20.50; the coefficient button must then bring it
        // back to -22.00.
        assertEquals("-20.50\n", meter.answer("get power"));
        activity.findViewById(R.id.btn_coeff).performClick();
        waitForToast("Set successfully");
        assertEquals("-22.00\n", meter.answer("get power"));

        BluetoothEngine.getBluetoothEngine().disConnectBluetooth();
        for (int button : new int[]{R.id.btn_setting, R.id.btn_clear, R.id.btn_clear_linear, R.id.btn_setting_correction, R.id.btn_coeff}) {
            activity.findViewById(button).performClick();
            waitForToast("Bluetooth is not connected");
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    /**
     * Resetting after the match means the next call sees only a toast raised after it, not the
     * same text left over from the previous step.
     */
    private static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }
}
