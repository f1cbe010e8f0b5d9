package com.brarero.fhp2.module.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.android.king.fileselector.FileSelector;
import com.brarero.fhp2.Host;
import com.brarero.fhp2.R;
import com.dalrevex.sdk.bluetooth.BluetoothEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest extends Host {

    @Test
    public void sendsAPickedLocalFirmware() throws Exception {
        connectMeter("FHP2A04", BluetoothDevice.DEVICE_TYPE_CLASSIC);
        // The firmware is placed in a folder on external storage, and the test expects the picker
        // to list exactly this one file.
        File firmware = new File(Environment.getExternalStorageDirectory(), "dalrevex/firmware/FHP2A04_V1.2.bin");
        firmware.getParentFile().mkdirs();
        Files.copy(new File(FIRMWARE, "FHP2A04/FHP2A04_V1.2.bin").toPath(), firmware.toPath());
        UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        activity.findViewById(R.id.bt_upgrade).performClick();
        assertEquals("Please select a firmware", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.bt_select).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // Under Robolectric the started picker does not run by itself, so it is built here from
        // the intent the screen started.
        FileSelector selector = Robolectric.buildActivity(FileSelector.class, pick.intent).setup().get();
        ListView files = (ListView) shadowOf(selector).getContentView();
        assertEquals(1, files.getAdapter().getCount());
        files.performItemClick(null, 0, 0);
        // Hands the picker's result code and intent back to the screen as if the picker had
        // finished, which must put the chosen path in tv_path.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        assertEquals(firmware.getAbsolutePath(), text(activity, R.id.tv_path));

        activity.findViewById(R.id.bt_upgrade).performClick();
        waitFor(() -> text(activity, R.id.tv_log).equals("Sending completed"));
        assertEquals("100%", text(activity, R.id.tv_progress));
        assertArrayEquals(Files.readAllBytes(firmware.toPath()), Files.readAllBytes(new File(folder.getRoot(), firmware.getName()).toPath()));

        // Dropping the link makes the next upgrade click stop at the connection check with a
        // toast.
        BluetoothEngine.getBluetoothEngine().disConnectBluetooth();
        activity.findViewById(R.id.bt_upgrade).performClick();
        assertEquals("Bluetooth is not connected", ShadowToast.getTextOfLatestToast());
    }

    private static String text(UpgradeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
