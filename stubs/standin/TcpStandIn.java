package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Base of the TCP stand-ins: listens on this machine and serves each connection on its own
 * thread.
 */
public abstract class TcpStandIn {
    private ServerSocket serverSocket;

    /**
     * @param port the port, or 0 for any free one
     * @return the port it listens on
     */
    public int start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    new Thread(() -> {
                        try (Socket s = socket) {
                            serve(s);
                        } catch (IOException ignored) {
                        }
                    }).start();
                } catch (IOException ignored) {
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    protected abstract void serve(Socket socket) throws IOException;
}
