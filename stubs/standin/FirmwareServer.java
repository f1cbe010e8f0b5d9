package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the firmware host (not reachable here): serves the files under its folder at
 * /repo/raw/master/, e.g. FHP2A04/device_firmware.xml and the firmware it names.
 */
public class FirmwareServer {
    public static final String PATH = "/repo/raw/master/";
    private final File folder;
    private HttpServer server;

    public FirmwareServer(File folder) {
        this.folder = folder;
    }

    /**
     * @param port the port, or 0 for any free one
     * @return the port it listens on
     */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath().substring(PATH.length()));
            if (file.isFile()) {
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
