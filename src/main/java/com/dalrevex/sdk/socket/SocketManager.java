/*
 * Owns one SocketClient and ties it to the CommandManager queue and an Android Handler. init
 * stores the host, port and handler, and must come before start. start connects, reports a
 * successful connect as a what=0 message, and starts the command worker. Outgoing signals go
 * through sendData into the queue and are written on the worker thread. Each incoming line is
 * passed through ResponseManager.putData and posted to the handler as a what=1100 message.
 */
package com.dalrevex.sdk.socket;

import android.os.Handler;
import android.os.Message;

import com.dalrevex.sdk.netty.ResponseManager;
import com.dalrevex.sdk.service.serviceread.ISignal;
import com.dalrevex.sdk.service.servicesend.ConnectSuccessSendMsg;
import com.dalrevex.sdk.util.LogcatUtil;

/**
 * Socket，用于向服务器发数据
 */

public class SocketManager {
    private static SocketManager socketManager = new SocketManager();
    private String host;
    private int port;
    private SocketClient socketClient;
    private Handler mServiceHandler;

    //作为服务器返回数据的监听器
    public SocketClientListener socketClientListener =
            new SocketClientListener() {
                @Override
                public void sendMsg(String msg) {
                    // Runs on the SocketClient reading thread; posting to the Handler moves the
                    // result onto the Handler's own thread.
                    Message message = Message.obtain(null, 1100,
                            responseManager.putData(msg));
                    mServiceHandler.sendMessage(message);

                }
            };

    //命令监听器，用于接收命令进行发送
    private CommandManager.CommandListener commandListener = new CommandManager.
            CommandListener() {

        @Override
        public void sendData(ISignal iSignal) {
            // Signals taken while the client thread is not running are dropped here.
            if (socketClient != null && socketClient.isAlive()) {
                socketClient.sendData(iSignal);
            }
        }
    };

    public static SocketManager getInstance() {
        if (socketManager == null) {
            synchronized (SocketManager.class) {
                if (socketManager == null)
                    socketManager = new SocketManager();
            }
        }

        return socketManager;
    }

    private ResponseManager responseManager = new ResponseManager();

    private SocketManager() {
    }

    public SocketManager init(String host, int port, Handler mServiceHandler) {
        this.host = host;
        this.port = port;
        this.mServiceHandler = mServiceHandler;
        return this;
    }

    //启动
    public void start() {
        if (socketClient != null && socketClient.isAlive()) {
            LogcatUtil.d("客户端已存在");
            return;
        }
        // Construction connects synchronously, so this call blocks until the connect succeeds or
        // fails.
        socketClient = new SocketClient(host, port);
        socketClient.setSocketClientListener(socketClientListener);
        socketClient.start();
        if (socketClient.isConnected()) {
            mServiceHandler.sendMessage(Message.obtain(null, 0,
                    new ConnectSuccessSendMsg()));
        }
        // The command worker starts even when the connect failed; its listener then discards the
        // signals it takes.
        CommandManager.getInstance().setCommandListener
                (commandListener).start();
    }

    //发送数据到服务器
    public void sendData(ISignal iSignal) {
        // When the client thread is not running, the signal is logged and not queued.
        if (socketClient != null && socketClient.isAlive()) {
            CommandManager.getInstance().addSignal(iSignal);
        } else {
            LogcatUtil.d("客户端不存在");
        }
    }

    public void cancel() {
        if (socketClient != null && socketClient.isAlive()) {
            socketClient.cancel();
        }
        socketClient = null;
        // Signals still queued stay in CommandManager and are sent after a later start.
        CommandManager.getInstance().cancel();
    }

    public interface SocketClientListener {
        void sendMsg(String msg);
    }
}
