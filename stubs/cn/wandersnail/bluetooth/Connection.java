package cn.wandersnail.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the classic Bluetooth library's connection (not served here). The link is carried
 * over TCP to the meter stand-in at the settings meter.host and meter.port (default: this
 * machine, port 8020). Connects and writes run on the connection's own thread; callbacks come on
 * the main thread. While setUpdateFirmware(true), received bytes go to getBTInputStream().
 */
public class Connection {
    private final BluetoothDevice device;
    private final List<EventObserver> observers;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final LinkedBlockingQueue<Byte> firmwareBytes = new LinkedBlockingQueue<>();
    private volatile Socket socket;
    private volatile OutputStream outputStream;
    private volatile boolean updateFirmware;
    private volatile boolean released;

    public Connection(BluetoothDevice device, List<EventObserver> observers) {
        this.device = device;
        this.observers = observers;
    }

    /**
     * The uuid is ignored in this stub, unlike the library, which opens its RFCOMM socket with it.
     */
    public void connect(UUID uuid, final ConnectCallback callback) {
        executor.execute(() -> {
            try {
                socket = new Socket(System.getProperty("meter.host", "127.0.0.1"), Integer.getInteger("meter.port", 8020));
                outputStream = socket.getOutputStream();
            } catch (IOException e) {
                mainHandler.post(() -> callback.onFail(e.getMessage(), e));
                return;
            }
            new Thread(this::read).start();
            mainHandler.post(callback::onSuccess);
        });
    }

    private void read() {
        byte[] buffer = new byte[1024];
        try {
            InputStream inputStream = socket.getInputStream();
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                final byte[] bytes = Arrays.copyOf(buffer, length);
                if (updateFirmware) {
                    for (byte b : bytes) {
                        firmwareBytes.add(b);
                    }
                } else {
                    mainHandler.post(() -> {
                        for (EventObserver observer : observers) {
                            observer.onRead(device, bytes);
                        }
                    });
                }
            }
        } catch (IOException ignored) {
        }
        if (!released) {
            notifyState(0);
        }
    }

    private void notifyState(final int state) {
        mainHandler.post(() -> {
            for (EventObserver observer : observers) {
                observer.onConnectionStateChanged(device, state);
            }
        });
    }

    public boolean isConnected() {
        return socket != null && !socket.isClosed() && !released;
    }

    public void writeImmediately(final String tag, final byte[] value, final WriteCallback callback) {
        executor.execute(() -> {
            boolean result = outputStream != null;
            try {
                if (result) {
                    outputStream.write(value);
                }
            } catch (IOException e) {
                result = false;
            }
            final boolean written = result;
            mainHandler.post(() -> callback.onWrite(device, tag, value, written));
        });
    }

    public void setUpdateFirmware(boolean updateFirmware) {
        this.updateFirmware = updateFirmware;
    }

    public InputStream getBTInputStream() {
        return new InputStream() {
            @Override
            public int read() throws IOException {
                try {
                    return firmwareBytes.take() & 0xff;
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
            }

            @Override
            public int available() {
                return firmwareBytes.size();
            }
        };
    }

    public OutputStream getBTOutputStream() {
        return outputStream;
    }

    public void release() {
        released = true;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
        notifyState(5);
    }
}
