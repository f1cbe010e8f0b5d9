package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the optical power meter (no device here): the TCP server that the Bluetooth
 * stand-ins carry the link to. Text commands end in "\n", and so does every reply. It keeps its
 * state (wavelength, light at its input, correction, buzzer, history, calibration points, ONU
 * settings), answers from it and says "error" to what it does not know. After the reboot keys
 * ("A", then "1" three times) or "sys upgrade" it is a YModem receiver: it sends 'C' once on
 * entering and again each second while it waits, checks every block's CRC and keeps the received
 * file in its folder.
 */
public class MeterStandIn extends TcpStandIn {
    public static final String MAC = "00:15:83:3C:A0:01";
    private static final String OK = "OK\n";
    private static final byte SOH = 0x01, STX = 0x02, EOT = 0x04, ACK = 0x06, NAK = 0x15;

    private final String productName;
    private final File folder;
    private final List<Integer> wavelengths;
    private final Map<Integer, Double> inputs = new HashMap<>();
    private final List<String> history = new ArrayList<>();
    private final Map<String, String> calibration = new LinkedHashMap<>();
    private final Map<String, String> onu = new HashMap<>();
    private int wavelength;
    private double correction;
    private boolean buzzer = true;
    private boolean calibrating;
    private volatile boolean receiving;

    /**
     * @param productName e.g. FHP2A04, FHP2B04 or FHP2G10
     * @param folder      where received firmware is kept
     */
    public MeterStandIn(String productName, File folder) {
        this.productName = productName;
        this.folder = folder;
        // Products with 2G10 in the name get three wavelengths and the others get six. Each input
        // starts 1 dB below the one before it, from -20 dBm, so 850 nm is -20 and 1300 nm is -21.
        wavelengths = productName.contains("2G10") ? Arrays.asList(1310, 1490, 1550) : Arrays.asList(850, 1300, 1310, 1490, 1550, 1625);
        for (int i = 0; i < wavelengths.size(); i++) {
            inputs.put(wavelengths.get(i), -20.0 - i);
        }
        // Seeds the history with one record for each of the first three wavelengths, then goes
        // back to the first wavelength.
        for (int i = 0; i < 3; i++) {
            wavelength = wavelengths.get(i);
            store();
        }
        wavelength = wavelengths.get(0);
    }

    /**
     * The light at the input at a wavelength, in dBm.
     */
    public synchronized void setInput(int nm, double dbm) {
        inputs.put(nm, dbm);
    }

    /**
     * The meter's save key: stores the current reading as a history record.
     */
    public synchronized void store() {
        // The last two lines of each record are fixed values.
        history.add(wavelength + "nm\n" + reading(wavelength) + "\n-10.00\n2\n");
    }

    public synchronized List<String> history() {
        return new ArrayList<>(history);
    }

    public synchronized boolean isBuzzer() {
        return buzzer;
    }

    public synchronized Map<String, String> calibration() {
        return new LinkedHashMap<>(calibration);
    }

    /**
     * Whether it is in its boot loader, receiving firmware.
     */
    public boolean isReceiving() {
        return receiving;
    }

    public synchronized Map<String, String> onu() {
        return new HashMap<>(onu);
    }

    private String reading(int nm) {
        return String.format(Locale.US, "%.2f", inputs.get(nm) + correction);
    }

    @Override
    protected void serve(Socket socket) throws IOException {
        InputStream in = new BufferedInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        // The value -1 means no reboot sequence is under way. "A" sets it to 0 and each following
        // "1" counts up; any other command sets it back to -1.
        int bootKeys = -1;
        int b;
        while ((b = in.read()) != -1) {
            if (b != '\n') {
                line.write(b);
                continue;
            }
            String command = line.toString("UTF-8");
            line.reset();
            if (command.equals("A")) {
                bootKeys = 0;
            } else if (bootKeys >= 0 && command.equals("1")) {
                if (++bootKeys == 3) {
                    bootKeys = -1;
                    receive(socket, in, out);
                }
            } else if (command.equals("sys upgrade")) {
                out.write("ok\n".getBytes(StandardCharsets.UTF_8));
                receive(socket, in, out);
            } else {
                bootKeys = -1;
                out.write(answer(command).getBytes(StandardCharsets.UTF_8));
                out.flush();
                if (command.equals("sys off 1")) {
                    return;
                }
            }
        }
    }

    public synchronized String answer(String command) {
        String[] w = command.split(" ", -1);
        String name = w.length > 1 ? w[0] + " " + w[1] : w[0];
        try {
            switch (name) {
                case "*idn":
                    return "product Name:" + productName + "\nSN:" + productName + "0001\nBT MAC:" + MAC + "\n";
                case "*ver":
                    return "SoftVer:1.0.2\nHardVer:2.0\n";
                case "*rst":
                    wavelength = wavelengths.get(0);
                    correction = 0;
                    buzzer = true;
                    return OK;
                case "sys buzzer":
                    if (w[2].matches("[01]")) {
                        buzzer = w[2].equals("1");
                        return OK;
                    }
                    break;
                case "sys off":
                    return OK;
                case "get wavelength":
                    return wavelength + "nm\n";
                case "set wavelength":
                    int nm = Integer.parseInt(w[2].replace("nm", ""));
                    if (wavelengths.contains(nm)) {
                        wavelength = nm;
                        return nm + "nm\n";
                    }
                    break;
                case "get power":
                    if (w.length == 2) {
                        return reading(wavelength) + "\n";
                    }
                    if (w[2].startsWith("CW") && wavelengths.contains(Integer.parseInt(w[2].substring(2)))) {
                        return reading(Integer.parseInt(w[2].substring(2))) + "\n";
                    }
                    break;
                case "get history":
                    // History is indexed from 1, and an index out of range throws and is answered
                    // with error.
                    return w.length == 2 ? history.size() + "\n" : history.get(Integer.parseInt(w[2]) - 1);
                case "clear history":
                    history.clear();
                    return OK;
                case "clear linear":
                    calibration.clear();
                    return OK;
                case "set power":
                    correction = Double.parseDouble(w[2]);
                    return OK;
                case "clear coeff":
                    correction = 0;
                    return OK;
                case "cal start":
                case "cal stop":
                    calibrating = w[1].equals("start");
                    return OK;
                case "cal level":
                    if (calibrating && Integer.parseInt(w[2]) >= 0) {
                        return OK;
                    }
                    break;
                case "cal point":
                    if (calibrating) {
                        calibration.put(wavelength + "nm level " + Integer.parseInt(w[2]), String.valueOf(Double.parseDouble(w[3])));
                        return OK;
                    }
                    break;
                case "onu loid":
                    if (fits(w[2], 24) && fits(w[3], 12) && fits(w[4], 16) && fits(w[5], 10)) {
                        onu.put("loid", w[2]);
                        onu.put("password", w[3]);
                        onu.put("sn", w[4]);
                        onu.put("snPwd", w[5]);
                        return OK;
                    }
                    break;
                case "cat loid":
                    if (fits(w[2], 24)) {
                        onu.put("loid", w[2]);
                        return OK;
                    }
                    break;
                case "cat sn":
                    if (fits(w[2], 16) && fits(w[3], 10)) {
                        onu.put("sn", w[2]);
                        onu.put("snPwd", w[3]);
                        return OK;
                    }
                    break;
            }
        } catch (RuntimeException e) {
            // a missing or malformed argument
        }
        return "error\n";
    }

    private static boolean fits(String value, int max) {
        return value.length() <= max;
    }

    /**
     * YModem receiver: 'C' until block 0 comes, then ACK for each good block, NAK for a bad one;
     * the first EOT is answered NAK, the second ACK and 'C' for the empty closing block 0. Back to
     * commands when the file is kept, or after 30 s without a byte.
     */
    private void receive(Socket socket, InputStream in, OutputStream out) throws IOException {
        DataInputStream data = new DataInputStream(in);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        String fileName = null;
        int size = 0;
        int next = 0;
        int eots = 0;
        socket.setSoTimeout(1000);
        receiving = true;
        try {
            send(out, 'C');
            for (int idle = 0; idle < 30; ) {
                int head;
                try {
                    head = data.read();
                    if (head == SOH || head == STX) {
                        byte[] block = new byte[(head == SOH ? 128 : 1024) + 4];
                        data.readFully(block);
                        int number = block[0] & 0xff;
                        int length = block.length - 4;
                        int crc = (block[length + 2] & 0xff) << 8 | (block[length + 3] & 0xff);
                        // A block whose number XOR its complement is not 0xff, or whose CRC
                        // differs, is refused.
                        if ((number ^ (block[1] & 0xff)) != 0xff || crc(block, 2, length) != crc) {
                            send(out, NAK);
                        } else if (number == 0 && eots >= 2) {
                            Files.write(new File(folder, new File(fileName).getName()).toPath(), Arrays.copyOf(file.toByteArray(), size));
                            send(out, ACK);
                            return;
                        } else if (number == 0 && next <= 1) {
                            String[] header = new String(block, 2, length, StandardCharsets.US_ASCII).split("\0");
                            fileName = header[0];
                            size = Integer.parseInt(header[1].trim().split(" ")[0]);
                            next = 1;
                            send(out, ACK, 'C');
                        } else if (number == (next & 0xff)) {
                            file.write(block, 2, length);
                            next++;
                            send(out, ACK);
                        } else {
                            // A repeat of the block just stored is acknowledged again but not
                            // stored twice, and any other number is refused.
                            send(out, number == ((next - 1) & 0xff) ? ACK : NAK);
                        }
                    } else if (head == EOT) {
                        eots++;
                        send(out, eots == 1 ? new int[]{NAK} : new int[]{ACK, 'C'});
                    } else if (head == -1) {
                        throw new EOFException();
                    }
                    idle = 0;
                } catch (SocketTimeoutException e) {
                    idle++;
                    // 'C' is repeated each idle second only before the header arrives or after the
                    // second EOT.
                    if (fileName == null || eots >= 2) {
                        send(out, 'C');
                    }
                }
            }
        } finally {
            receiving = false;
            socket.setSoTimeout(0);
        }
    }

    private static void send(OutputStream out, int... bytes) throws IOException {
        for (int b : bytes) {
            out.write(b);
        }
        out.flush();
    }

    /**
     * CRC-16/XMODEM, bit by bit.
     */
    private static int crc(byte[] bytes, int offset, int length) {
        int crc = 0;
        for (int i = offset; i < offset + length; i++) {
            crc ^= (bytes[i] & 0xff) << 8;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xffff;
    }
}
