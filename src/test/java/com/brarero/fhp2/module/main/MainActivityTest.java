/*
 * Covers two things MainActivity does. After connecting to a refusingMeter, which answers "error"
 * to every line, a connect dialog must appear and then close. Separately, the home list must show
 * three titled rows, each opening its own activity.
 */
package com.brarero.fhp2.module.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brarero.fhp2.Host;
import com.brarero.fhp2.R;
import com.brarero.fhp2.module.device.DeviceVersionActivity;
import com.brarero.fhp2.module.power.PowerLookActivity;
import com.brarero.fhp2.module.upgrade.DownloadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends Host {

    @Test
    public void aFailedVersionReadClosesTheConnectDialog() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        connect(bondMeter(refusingMeter("FHP2A04"), "FHP2A04", BluetoothDevice.DEVICE_TYPE_CLASSIC));
        // The first wait needs a dialog to exist and show, so the second wait can read the latest
        // dialog without a null check.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void homeListsTheScreensAndATapOpensEach() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        String[] titles = {"Version", "Power", "Upgrade"};
        List<Class<? extends Activity>> screens = Arrays.asList(DeviceVersionActivity.class, PowerLookActivity.class, DownloadActivity.class);
        // Titles and target classes are paired by index: Version opens DeviceVersionActivity,
        // Power opens PowerLookActivity and Upgrade opens DownloadActivity.
        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.title_tv)).getText().toString());
            list.performItemClick(row, i, 0);
            // getNextStartedActivity removes the intent it returns, so each turn of the loop sees
            // the intent started by its own click.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens.get(i).getName(), started.getComponent().getClassName());
            // Each started screen is built with its intent and run from setup through destroy
            // before the next row is tapped.
            Robolectric.buildActivity(screens.get(i), started).setup().pause().stop().destroy();
        }
    }
}
