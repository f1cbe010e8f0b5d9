package standin;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * Starts the stand-ins on this machine from the settings, with the defaults the app uses:
 * meter (meter.port 8020, meter.product FHP2A04, received firmware in meter.dir), ONU
 * (onu.port 8023, onu.ponids 1,2) and firmware host (firmware.port 8030, files from
 * firmware.root stubs/firmware); a port of 0 takes a free one. The settings are then set to the
 * ports taken, and the app's firmware.host setting to the firmware stand-in.
 */
public class StandIns {
    public static MeterStandIn meter;

    public static void start() throws IOException {
        File received = new File(System.getProperty("meter.dir", System.getProperty("java.io.tmpdir") + "/meter-received"));
        received.mkdirs();
        meter = new MeterStandIn(System.getProperty("meter.product", "FHP2A04"), received);
        System.setProperty("meter.port", String.valueOf(meter.start(Integer.getInteger("meter.port", 8020))));
        OnuStandIn onu = new OnuStandIn("已注册", Arrays.asList(System.getProperty("onu.ponids", "1,2").split(",")));
        System.setProperty("onu.port", String.valueOf(onu.start(Integer.getInteger("onu.port", 8023))));
        int port = new FirmwareServer(new File(System.getProperty("firmware.root", "stubs/firmware"))).start(Integer.getInteger("firmware.port", 8030));
        System.setProperty("firmware.host", "http://127.0.0.1:" + port + FirmwareServer.PATH);
    }
}
