/*
 * Builds the app's home screen under Robolectric and prints it as text. Start does not extend
 * Host, so it calls StandIns.start itself and bonds the meter address, naming the device from the
 * meter.product property. It then sets up MainActivity, makes it visible, and appends the options
 * menu titles and the list rows to a StringBuilder that goes to System.out.
 */
package com.brarero.fhp2;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.Menu;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.brarero.fhp2.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashSet;

import standin.MeterStandIn;
import standin.StandIns;

/**
 * The start command's launcher (README): starts the stand-ins, pairs the phone with the meter
 * stand-in, launches the manifest's launcher activity under Robolectric and prints the home
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        StandIns.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice meter = adapter.getRemoteDevice(MeterStandIn.MAC);
        shadowOf(meter).setName(System.getProperty("meter.product", "FHP2A04"));
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(meter)));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // The PopupMenu is never shown; it only supplies an empty Menu, which onCreateOptionsMenu
        // fills so the titles can be read back.
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.toolbar)).getMenu();
        activity.onCreateOptionsMenu(menu);
        // The output is the title between == marks, then "menu:" with each item as [title], then
        // one numbered line per row, such as "1. Version" when the first row is titled Version.
        StringBuilder screen = new StringBuilder("== " + activity.getTitle() + " ==\nmenu:");
        for (int i = 0; i < menu.size(); i++) {
            screen.append(" [").append(menu.getItem(i).getTitle()).append(']');
        }
        ListAdapter list = ((ListView) activity.findViewById(R.id.listView)).getAdapter();
        for (int i = 0; i < list.getCount(); i++) {
            // A null convertView makes the adapter build each row anew; if title_tv is missing
            // from a row, getText throws NullPointerException.
            TextView title = list.getView(i, null, null).findViewById(R.id.title_tv);
            screen.append("\n  ").append(i + 1).append(". ").append(title.getText());
        }
        System.out.println(screen);
    }
}
