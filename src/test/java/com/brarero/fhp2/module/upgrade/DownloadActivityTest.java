package com.brarero.fhp2.module.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brarero.fhp2.Host;
import com.brarero.fhp2.R;
import com.dalrevex.sdk.util.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest extends Host {

    @Test
    public void classicMeterDownloadsAndUpgrades() throws Exception {
        downloadAndUpgrade("FHP2A04", BluetoothDevice.DEVICE_TYPE_CLASSIC, PreferenceManager.DeviceType.TypeA, "FHP2A04_V1.2.bin");
    }

    @Test
    public void bleMeterDownloadsAndUpgrades() throws Exception {
        downloadAndUpgrade("FHP2B04", BluetoothDevice.DEVICE_TYPE_LE, PreferenceManager.DeviceType.TypeB, "FHP2B04_V1.1.bin");
    }

    private void downloadAndUpgrade(String product, int type, PreferenceManager.DeviceType deviceType, String name) throws Exception {
        connectMeter(product, type);
        // The device type selects which product's firmware list the screen fetches, so it is set
        // before the activity is built.
        PreferenceManager.getInstance().setDeviceType(deviceType);
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(name, text(list, R.id.tv_name));
        String log = new String(Files.readAllBytes(new File(FIRMWARE, product + "/device_firmware.xml").toPath()));
        // The expected change log is the text between the log tags of the served XML; the +5 skips
        // the five characters of the opening tag, and literal backslash-n pairs become newlines as
        // the row is expected to show them.
        assertEquals(log.substring(log.indexOf("<log>") + 5, log.indexOf("</log>")).replace("\\n", "\n"), text(list, R.id.tv_log));
        assertEquals("Download", text(list, R.id.btn_download));

        row(list).findViewById(R.id.btn_download).performClick();
        waitFor(() -> text(list, R.id.btn_download).equals("Upgrade"));
        byte[] firmware = Files.readAllBytes(new File(FIRMWARE, product + "/" + name).toPath());
        // The downloaded file must match the served firmware byte for byte.
        assertArrayEquals(firmware, Files.readAllBytes(new File(activity.getExternalFilesDir(""), name).toPath()));

        row(list).findViewById(R.id.btn_download).performClick();
        waitFor(() -> "Upgrade succeeded".equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog is the upgrade progress dialog, which must have reached 100 and been
        // dismissed once the success toast appears.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        // The copy in the temporary folder, named after the firmware, must equal the served image,
        // showing the whole file was sent.
        assertArrayEquals(firmware, Files.readAllBytes(new File(folder.getRoot(), name).toPath()));
    }

    @Test
    public void aRefusedRebootIsToldAndClosesTheDialog() throws Exception {
        connect(bondMeter(refusingMeter("FHP2A04"), "FHP2A04", BluetoothDevice.DEVICE_TYPE_CLASSIC));
        PreferenceManager.getInstance().setDeviceType(PreferenceManager.DeviceType.TypeA);
        // Putting the file where downloads land makes the row start in the Upgrade state, so this
        // test skips the download step.
        File downloaded = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(""), "FHP2A04_V1.2.bin");
        Files.copy(new File(FIRMWARE, "FHP2A04/FHP2A04_V1.2.bin").toPath(), downloaded.toPath());
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_list);
        waitFor(() -> list.getAdapter().getCount() == 1 && text(list, R.id.btn_download).equals("Upgrade"));
        row(list).findViewById(R.id.btn_download).performClick();
        waitFor(() -> "Entering upgrade mode failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void downloadErrorsAreShown() throws Exception {
        File xml = new File(FIRMWARE, "FHP2B04/device_firmware.xml");
        byte[] served = Files.readAllBytes(xml.toPath());
        // Two entries are served: one whose url names a file that does not exist, and one whose
        // name climbs out of the download directory through ../ while its url is valid. Each must
        // end in "Download failed".
        Files.write(xml.toPath(), ("<firmwares><firmware><name>gone.bin</name><url>FHP2B04/gone.bin</url><md5>0</md5><log>-</log></firmware>"
                + "<firmware><name>../out.bin</name><url>FHP2B04/FHP2B04_V1.1.bin</url><md5>0</md5><log>-</log></firmware></firmwares>").getBytes());
        try {
            PreferenceManager.getInstance().setDeviceType(PreferenceManager.DeviceType.TypeB);
            DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
            ListView list = activity.findViewById(R.id.lv_list);
            waitFor(() -> list.getAdapter().getCount() == 2);
            for (int i = 0; i < 2; i++) {
                // The toast is reset before each click so the wait matches only the failure raised
                // by this row.
                ShadowToast.reset();
                list.getAdapter().getView(i, null, list).findViewById(R.id.btn_download).performClick();
                waitFor(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
            }
            // Nothing may be written one level above the external files directory.
            assertFalse(new File(activity.getExternalFilesDir(""), "../out.bin").exists());
        } finally {
            // The served XML is restored in finally, so later tests see the original list even
            // when an assertion fails.
            Files.write(xml.toPath(), served);
        }
    }

    /**
     * Asks the adapter for a fresh view of the first row on every call, so reads reflect the
     * adapter's current state rather than a view built earlier.
     */
    private static View row(ListView list) {
        return list.getAdapter().getView(0, null, list);
    }

    private static String text(ListView list, int id) {
        return ((TextView) row(list).findViewById(id)).getText().toString();
    }
}
