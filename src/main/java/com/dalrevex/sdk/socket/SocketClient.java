/*
 * Connects a TCP client socket in its constructor, on the calling thread. Once started, the thread
 * reads the server's replies line by line and hands each one to the SocketManager listener.
 * sendData writes outgoing signal text through the same socket from whichever thread calls it.
 * Reading stops when the server ends the stream, a read fails, or cancel is called. Each of these
 * paths closes the socket, which the next loop pass detects before returning.
 */
package com.dalrevex.sdk.socket;

import android.text.TextUtils;

import com.dalrevex.sdk.service.serviceread.ISignal;
import com.dalrevex.sdk.util.LogcatUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;

/**
 * 客户端线程，用于监听服务器返回的结果
 */

public class SocketClient extends Thread {

    private Socket socket;
    private BufferedReader bufferedReader;
    private BufferedWriter bufferedWriter;
    private String host;
    private int port;
    private boolean isRun;

    @Override
    public void run() {
        super.run();
        isRun = true;
        while (isRun) {
            // These checks run before every read; after cancel closes the socket, the first check
            // ends the thread.
            if (socket == null || socket.isClosed()) {
                isRun = false;
                LogcatUtil.d("服务器已关闭");
                return;
            }

            if (!socket.isConnected()) {
                LogcatUtil.d("连接已断开");
                isRun = false;
                return;
            }

            if (socket.isInputShutdown()) {
                LogcatUtil.d("输入流已断开");
                isRun = false;
                return;
            }

            //读取
            try {
                // Blocks until a full line arrives; the returned text has its line terminator
                // removed.
                String msg = bufferedReader.readLine();
                if (msg != null) {
                    LogcatUtil.d("receive："+msg);
                    if (socketClientListener != null)
                        socketClientListener.sendMsg(msg);
                } else {
                    //服务器关闭了连接
                    cancel();
                }
            } catch (IOException e) {
                LogcatUtil.d("输入流读取异常");
                LogcatUtil.d(e);
                e.printStackTrace();
                cancel();
            }

        }
    }

    /**
     * A failure in the constructor leaves fields null. An empty host returns before any socket is
     * made, and port 0 is only logged before the connect is still tried. A failed connect returns
     * with socket null, which both isConnected and run check.
     */
    public SocketClient(String host, int port) {
        this.host = host;
        this.port = port;
        if (TextUtils.isEmpty(host)) {
            LogcatUtil.d("没有设置IP地址");
            return;
        } else if (port == 0) {
            LogcatUtil.d("没有设置端口号");
        }

        try {
            socket = new Socket(host, port);
        } catch (IOException e) {
            LogcatUtil.d("创建socket失败");
            LogcatUtil.d(e);
            e.printStackTrace();
            return;
        }

        try {
            // No charset is given, so the platform default decodes the input and encodes the
            // output.
            bufferedReader = new BufferedReader(new
                    InputStreamReader(socket.getInputStream()));
        } catch (IOException e) {
            LogcatUtil.d("创建缓冲输入流失败");
            LogcatUtil.d(e);
            e.printStackTrace();
        }

        try {
            bufferedWriter = new BufferedWriter(new
                    OutputStreamWriter(socket.getOutputStream()));
        } catch (IOException e) {
            LogcatUtil.d("创建缓冲输入流失败");
            LogcatUtil.d(e);
            e.printStackTrace();
        }
        LogcatUtil.d("连接成功");

    }

    //停止读取并关闭socket，阻塞中的读取随之结束
    public void cancel() {
        isRun = false;
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true once the socket object exists, meaning the connect in the constructor
     * succeeded; the result stays true after cancel closes the socket.
     */
    public boolean isConnected() {
        return socket != null;
    }

    //发送数据
    public void sendData(ISignal iSignal) {
        try {
            LogcatUtil.d("send："+iSignal.getSignal());
            // The signal text is written as is, with no line terminator added. flush sends it at
            // once, and a write error is only printed.
            bufferedWriter.write(iSignal.getSignal());
            bufferedWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private SocketManager.SocketClientListener socketClientListener;

    public void setSocketClientListener
            (SocketManager.SocketClientListener socketClientListener) {
        this.socketClientListener = socketClientListener;
    }
}
