package com.dalrevex.sdk.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalrevex.sdk.bluetooth.BluetoothEngine;
import com.dalrevex.sdk.service.serviceread.ISignal;
import com.dalrevex.sdk.socket.SocketManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Owns the service handler that SocketManager and BluetoothEngine report to, and hands each
 * message on to every added handler. The ONU server's address comes from the settings
 * onu.host and onu.port (default: this machine, port 8023).
 */
public class ServiceEngine {
    private static ServiceEngine serviceEngine;
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    private final Handler mServiceHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            for (Handler handler : handlers) {
                handler.sendMessage(Message.obtain(msg));
            }
        }
    };

    private ServiceEngine() {
        BluetoothEngine.getBluetoothEngine().init(mServiceHandler);
        SocketManager.getInstance()
                .init(System.getProperty("onu.host", "127.0.0.1"), Integer.getInteger("onu.port", 8023), mServiceHandler)
                .start();
    }

    public static synchronized ServiceEngine getServiceEngine() {
        if (serviceEngine == null) {
            serviceEngine = new ServiceEngine();
        }
        return serviceEngine;
    }

    public void addHandler(Handler handler) {
        handlers.add(handler);
    }

    public void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    public void sendDataToService(ISignal signal) {
        SocketManager.getInstance().sendData(signal);
    }
}
