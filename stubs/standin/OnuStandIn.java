package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Stand-in for the ONU (no device here): answers the SDK's socket queries line by line from its
 * state, its connect type and its PON IDs.
 */
public class OnuStandIn extends TcpStandIn {
    private final String connectType;
    private final List<String> ponIds;

    public OnuStandIn(String connectType, List<String> ponIds) {
        this.connectType = connectType;
        this.ponIds = ponIds;
    }

    @Override
    protected void serve(Socket socket) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        PrintWriter writer = new PrintWriter(new java.io.OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.equals("get xpon info")) {
                writer.println("xpon info:" + connectType);
            } else if (line.equals("get pon id")) {
                writer.println("pon id:" + String.join(",", ponIds));
            } else {
                writer.println("error");
            }
        }
    }
}
