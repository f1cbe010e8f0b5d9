package com.brarero.fhp2.module.power;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brarero.fhp2.Host;
import com.brarero.fhp2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.concurrent.atomic.AtomicInteger;

import standin.MeterStandIn;

@RunWith(RobolectricTestRunner.class)
public class PowerLookActivityTest extends Host {

    @Test
    public void showsAndPollsTheReadingAndStepsTheWavelength() throws Exception {
        AtomicInteger historyRequests = new AtomicInteger();
        connect(bondMeter(new MeterStandIn("FHP2A04", folder.getRoot()) {
            @Override
            public synchronized String answer(String command) {
                if (command.equals("get history")) {
                    historyRequests.incrementAndGet();
                }
                return super.answer(command);
            }
        }, "FHP2A04", BluetoothDevice.DEVICE_TYPE_CLASSIC));
        ActivityController<PowerLookActivity> controller = Robolectric.buildActivity(PowerLookActivity.class).setup();
        PowerLookActivity activity = controller.get();
        TextView length = activity.findViewById(R.id.tv_length);
        TextView power = activity.findViewById(R.id.tv_power);
        Button history = activity.findViewById(R.id.btn_history);
        waitFor(() -> power.getText().toString().equals("-20.00"));
        assertEquals("850nm", length.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_view).getVisibility());
        waitFor(() -> history.getText().toString().equals("History(3)"));
        // Paused and resumed while the next poll waits: one chain polls on, about once a second.
        controller.pause().resume();
        // Counting restarts after the pause and resume, so only polls in the 4000 ms idle window
        // are counted. One chain at about one poll a second gives about four; a second chain
        // started by resume would push the count past five.
        historyRequests.set(0);
        idle(4000);
        assertTrue(historyRequests.get() <= 5);

        // -66 and 11 fall outside the shown range on opposite sides, so the label must switch to
        // Low and then to High instead of a number.
        meter.setInput(850, -66);
        waitFor(() -> power.getText().toString().equals("Low"));
        meter.setInput(850, 11);
        waitFor(() -> power.getText().toString().equals("High"));

        activity.findViewById(R.id.btn_next).performClick();
        waitFor(() -> length.getText().toString().equals("1300nm"));
        waitFor(() -> power.getText().toString().equals("-21.00"));
        activity.findViewById(R.id.btn_pre).performClick();
        waitFor(() -> length.getText().toString().equals("850nm"));
        // The test expects previous from 850nm to wrap round to 1625nm rather than stop at the
        // first wavelength.
        activity.findViewById(R.id.btn_pre).performClick();
        waitFor(() -> length.getText().toString().equals("1625nm"));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.power_setting));
        assertEquals(PowerSettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Walks the activity through pause, stop and destroy so its polling does not run on after
        // the test.
        controller.pause().stop().destroy();
    }
}
