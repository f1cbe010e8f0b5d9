/*
 * Queues outgoing signals and hands them one at a time, from a single worker thread, to whichever
 * CommandListener is set. The manager is an eagerly created singleton. addSignal fills the queue,
 * while start and cancel control the worker. The queue outlives the worker, so signals added while
 * it is stopped are delivered after the next start.
 */
package com.dalrevex.sdk.socket;

import com.dalrevex.sdk.service.serviceread.ISignal;
import com.dalrevex.sdk.util.LogcatUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 命令管理器
 */

public class CommandManager {
    private CommandListener commandListener;
    /**
     * The queue is unbounded, so add does not block or fail for lack of capacity.
     */
    private BlockingQueue<ISignal> iSignals = new LinkedBlockingDeque<>();

    public static CommandManager getInstance() {
        return ourInstance;
    }

    private static final CommandManager ourInstance = new CommandManager();


    private CommandManager() {
    }

    //添加信令
    public void addSignal(ISignal iSignal) {
        iSignals.add(iSignal);
    }

    private class MyThread extends Thread {
        private boolean isRun;

        @Override
        public void run() {
            super.run();
            isRun = true;
            while (isRun) {
                //发送数据
                try {
                    // take blocks until a signal arrives; if no listener is set, the signal is
                    // taken and dropped.
                    ISignal iSignal = iSignals.take();
                    if (commandListener != null) {
                        commandListener.sendData(iSignal);
                    }
                } catch (InterruptedException e) {
                    // The interrupt from cancel lands here; the loop then sees isRun as false and
                    // ends.
                    e.printStackTrace();
                }

            }
        }

        //打断阻塞中的take，线程随即结束
        public void cancel() {
            isRun = false;
            interrupt();
        }
    }

    private MyThread myThread;

    //启动线程，用于发送数据
    public void start() {
        // A second start while the worker is alive only logs, so at most one worker runs.
        if (myThread == null || !myThread.isAlive()) {
            myThread = new MyThread();
            myThread.start();
        } else {
            LogcatUtil.d("线程已存在");
        }
    }

    public void cancel() {
        if (myThread != null && myThread.isAlive()) {
            myThread.cancel();
        }
        myThread = null;
    }

    public CommandManager setCommandListener(CommandListener commandListener) {
        this.commandListener = commandListener;
        return this;
    }

    public interface CommandListener {
        void sendData(ISignal iSignal);
    }

}
