package cn.wandersnail.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the classic Bluetooth library (not served here). There is no Bluetooth on this
 * host: each connection carries its link over TCP to the meter stand-in (see Connection).
 */
public class BTManager {
    private static final BTManager instance = new BTManager();
    private final List<EventObserver> observers = new CopyOnWriteArrayList<>();
    private final List<Connection> connections = new CopyOnWriteArrayList<>();

    public static BTManager getInstance() {
        return instance;
    }

    public void registerObserver(EventObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    /**
     * Events of the connection go to the given observer, or with null to the registered ones.
     */
    public Connection createConnection(BluetoothDevice device, EventObserver observer) {
        Connection connection = new Connection(device, observer == null ? observers : Collections.singletonList(observer));
        connections.add(connection);
        return connection;
    }

    public void disconnectAllConnections() {
        for (Connection connection : connections) {
            connection.release();
        }
        connections.clear();
    }
}
