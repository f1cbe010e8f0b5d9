/*
 * Shared base for the activity tests. A static block prepares a copy of the firmware, sets the
 * port properties and calls StandIns.start; JUnit hooks grant BLUETOOTH_CONNECT before each test
 * and disconnect after it. The bonding helpers keep the current MeterStandIn in the meter field,
 * so a test can check the meter's own state after acting through the UI. Waiting polls a condition
 * while idle runs Robolectric's main looper in 10 ms steps and sleeps the same real time, so
 * threads outside the looper can make progress.
 */
package com.brarero.fhp2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.dalrevex.sdk.bluetooth.BluetoothDeviceDTO;
import com.dalrevex.sdk.bluetooth.BluetoothEngine;
import com.dalrevex.sdk.operation.DeviceOperation;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import standin.MeterStandIn;
import standin.StandIns;

/**
 * The tests' host: the stand-ins on free ports (started once), a meter bonded to the phone, and
 * the main looper run in step with the clock while a test waits.
 */
public abstract class Host {
    /**
     * A copy of stubs/firmware that the firmware stand-in serves.
     */
    protected static final File FIRMWARE = new File(System.getProperty("java.io.tmpdir"), "firmware-" + System.nanoTime());

    static {
        // Files.walk lists each directory before its contents, starting with stubs/firmware
        // itself, which resolves to FIRMWARE. As a result, each target directory exists before a
        // file is copied into it; the source path is relative to the working directory.
        Path served = Paths.get("stubs/firmware");
        try (Stream<Path> files = Files.walk(served)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, FIRMWARE.toPath().resolve(served.relativize(file).toString()));
            }
        } catch (IOException e) {
            // An IOException here fails initialization of Host, so no test class that extends it
            // can run.
            throw new IllegalStateException(e);
        }
        System.setProperty("firmware.root", FIRMWARE.getPath());
        System.setProperty("meter.port", "0");
        // ServiceEngine's constructor reads onu.port through Integer.getInteger with a default of
        // 8023, so this 0 applies only if it is set before that singleton is first built.
        System.setProperty("onu.port", "0");
        System.setProperty("firmware.port", "0");
        try {
            StandIns.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A fresh folder for each test, deleted afterwards; bondMeter gives its root to each new
     * MeterStandIn.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected MeterStandIn meter;

    @Before
    public void grantBluetooth() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // BluetoothEngine is one shared instance, so the connect listener is reset to null here
        // before each test.
        BluetoothEngine.getBluetoothEngine().setDoConnectBluetoothListener(null);
    }

    @After
    public void disconnect() {
        BluetoothEngine.getBluetoothEngine().disConnectBluetooth();
        // Runs the looper for 200 ms, which is 20 steps, so that messages posted by the disconnect
        // are handled before the next test starts.
        idle(200);
    }

    /**
     * Starts a meter of that product and bonds it as a device of that type.
     */
    protected BluetoothDevice bondMeter(String product, int type) throws IOException {
        return bondMeter(new MeterStandIn(product, folder.getRoot()), product, type);
    }

    protected BluetoothDevice bondMeter(MeterStandIn meter, String product, int type) throws IOException {
        this.meter = meter;
        // The value that meter.start(0) returns replaces the 0 that the static block put in
        // meter.port.
        System.setProperty("meter.port", String.valueOf(meter.start(0)));
        BluetoothAdapter adapter = BluetoothEngine.getBluetoothEngine().getBluetoothAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(MeterStandIn.MAC);
        shadowOf(device).setName(product);
        shadowOf(device).setType(type);
        // The bonded set holds only this device, whose address is always MeterStandIn.MAC, which
        // is why ConnectBluetoothActivityTest expects one row.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(device)));
        return device;
    }

    protected BluetoothDevice connectMeter(String product, int type) throws IOException {
        BluetoothDevice device = bondMeter(product, type);
        connect(device);
        return device;
    }

    /**
     * A meter with no boot loader that answers "error" to every line.
     */
    protected MeterStandIn refusingMeter(String product) {
        return new MeterStandIn(product, folder.getRoot()) {
            @Override
            protected void serve(Socket socket) throws IOException {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                // readLine returns null only when the peer closes its side, which ends serve; each
                // line read, empty lines included, gets one reply.
                while (in.readLine() != null) {
                    socket.getOutputStream().write("error\n".getBytes());
                }
            }
        };
    }

    protected static void connect(BluetoothDevice device) {
        BluetoothEngine.getBluetoothEngine().connectBluetooth(new BluetoothDeviceDTO(device));
        // Returns once getConnectStatus is true; otherwise waitFor fails with "timed out" after 20
        // s.
        waitFor(() -> BluetoothEngine.getBluetoothEngine().getConnectStatus());
    }

    /**
     * The meter's power-off command ("sys off 1"), after which it drops the link.
     */
    protected static void powerOffMeter() {
        // All three callbacks are empty, so the outcome is discarded; a caller that needs the link
        // to drop must wait for it with waitFor.
        new DeviceOperation().closeDevice(new DeviceOperation.SetDeviceListener() {
            @Override
            public void onResult(String result) {
            }

            @Override
            public void onFail() {
            }

            @Override
            public void bluetoothDisconnect() {
            }
        });
    }

    protected static void waitFor(BooleanSupplier done) {
        // The deadline uses wall-clock time, not the looper clock, so a 20 s wait covers at most
        // about 2000 idle steps.
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked before any idling, so a condition that is already true returns
        // without running the looper.
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(10);
        }
    }

    protected static void idle(long millis) {
        for (long i = 0; i < millis; i += 10) {
            // Each step advances the main looper's clock by 10 ms and runs the tasks that fall
            // due; millis of 200 gives 20 steps, 15 gives 2 steps, and 0 gives none.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
