/*
 * Checks PowerHistoryActivity against the meter's stored history: the list rows, the Excel export
 * read back with jxl, clearing, and the disconnected path. Expected values come from
 * meter.history(), where each record is a wavelength, a power and a reference separated by
 * newlines. The sheet checks need at least three records.
 */
package com.brarero.fhp2.module.power;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brarero.fhp2.Host;
import com.brarero.fhp2.R;
import com.dalrevex.sdk.bluetooth.BluetoothEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

@RunWith(RobolectricTestRunner.class)
public class PowerHistoryActivityTest extends Host {

    @Test
    public void listsExportsAndClearsTheMetersHistory() throws Exception {
        connectMeter("FHP2A04", BluetoothDevice.DEVICE_TYPE_CLASSIC);
        List<String> records = meter.history();
        // The index extra is set to the number of records the meter holds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PowerHistoryActivity.class).putExtra("index", records.size());
        PowerHistoryActivity activity = Robolectric.buildActivity(PowerHistoryActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_list);
        // The list fills only after the meter answers, so the count is polled until it matches.
        waitFor(() -> list.getAdapter().getCount() == records.size());
        for (int i = 0; i < records.size(); i++) {
            String[] record = records.get(i).split("\n");
            View row = list.getAdapter().getView(i, null, list);
            // tv_index counts from 1, while i counts from 0.
            assertEquals(String.valueOf(i + 1), text(row, R.id.tv_index));
            assertEquals(record[0], text(row, R.id.tv_wavelength));
            assertEquals(record[1], text(row, R.id.tv_power));
            assertEquals(record[2], text(row, R.id.tv_reference));
            assertEquals("dbm", text(row, R.id.tv_unit));
        }

        // With storage unmounted, the export menu must leave no dialog showing; once storage is
        // mounted, it must write exactly one .xls file under OPM/excel.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        File[] files = new File(Environment.getExternalStorageDirectory(), "OPM/excel").listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".xls"));
        Sheet sheet = Workbook.getWorkbook(files[0]).getSheet(0);
        // The sheet has one header row plus one row per record. jxl's getCell takes the column
        // first, so (1, 0) is the Wavelength header and (2, 3) is the power of records.get(2),
        // because row 0 is the header.
        assertEquals(records.size() + 1, sheet.getRows());
        assertEquals("Wavelength", sheet.getCell(1, 0).getContents());
        assertEquals(records.get(2).split("\n")[1], sheet.getCell(2, 3).getContents());
        assertEquals("dbm", sheet.getCell(4, 3).getContents());

        activity.findViewById(R.id.btn_clear).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        // After clearing, the meter answers "get history" with 0 and a newline.
        assertEquals("0\n", meter.answer("get history"));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        // Exporting with no records left shows the "No history" toast.
        assertEquals("No history", ShadowToast.getTextOfLatestToast());

        BluetoothEngine.getBluetoothEngine().disConnectBluetooth();
        // Once disconnected, Clear must only show the not-connected toast and open no dialog.
        activity.findViewById(R.id.btn_clear).performClick();
        assertEquals("Bluetooth is not connected", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
