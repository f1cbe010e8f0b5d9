package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Stand-in for the ONU (no device here): answers the SDK's socket queries from its state, its
 * connect type and its PON IDs. The SDK sends each query as it is, with no line end, and waits for
 * the reply, so a query is the bytes that have come since the last reply; each reply is a line.
 */
public class OnuStandIn extends TcpStandIn {
    private static final String XPON_INFO = "get xpon info";
    private static final String PON_ID = "get pon id";
    private final String connectType;
    private final List<String> ponIds;

    public OnuStandIn(String connectType, List<String> ponIds) {
        this.connectType = connectType;
        this.ponIds = ponIds;
    }

    @Override
    protected void serve(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
        StringBuilder request = new StringBuilder();
        byte[] buffer = new byte[256];
        int read;
        while ((read = in.read(buffer)) != -1) {
            request.append(new String(buffer, 0, read, StandardCharsets.UTF_8));
            String text = request.toString();
            if (text.equals(XPON_INFO)) {
                writer.println("xpon info:" + connectType);
            } else if (text.equals(PON_ID)) {
                writer.println("pon id:" + String.join(",", ponIds));
            } else if (XPON_INFO.startsWith(text) || PON_ID.startsWith(text)) {
                continue;
            } else {
                writer.println("error");
            }
            request.setLength(0);
        }
    }
}
