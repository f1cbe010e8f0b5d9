/*
 * Singleton that sends text commands ("get wavelength", "get power", "get history" and the "cal"
 * group) through BluetoothEngine and hands each reply, decoded as a String, to a listener. The
 * wavelength, power and history queries share one Handler-based timeout Runnable. Each send posts
 * it 500 ms ahead, and a reply or a write failure cancels it. If it fires, it resends the command
 * that commandType selects, up to three times, and then reports onFail. Wavelength and power
 * queries run on a new thread that waits on lockObject for up to 3000 ms until a callback notifies
 * it, while history and calibration calls send straight from the caller's thread. Reply callbacks
 * call their listener without a null check, so set the matching listener before a query.
 */
package com.dalrevex.sdk.operation;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.dalrevex.sdk.bluetooth.BluetoothEngine;
import com.dalrevex.sdk.command.FHP2Commands;

public class GetPowerInfoOperation extends BaseOperation {
    /**
     * The single shared instance, created on the first getInstance call. Every caller therefore
     * shares the listeners, the retry counter and commandType.
     */
    private static GetPowerInfoOperation getPowerInfoOperation;

    public interface GetPowerWaveLengthListener {
        void onFail();
        void bluetoothDisconnect();
        void getWaveLength(String str);
    }

    public interface GetHistoryLengthListener {
        void onFail();
        void bluetoothDisconnect();
        void getHistoryLength(int length);
    }

    public interface GetPowerValueListener {
        void onFail();
        void bluetoothDisconnect();
        void getPowerValue(String str);
    }

    private GetPowerInfoOperation() {
    }

    private GetPowerWaveLengthListener getPowerWaveLengthListener;
    private GetHistoryLengthListener getHistoryLengthListener;
    private GetPowerValueListener getPowerValueListener;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the instance, which is
     * the first caller of getInstance. The timeout Runnable runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Number of resends already made for the current query. Each public query method resets it to
     * 0.
     */
    private int timeoutCount = 0;
    /**
     * Value 4 means a single history record requested through getHistory.
     */
    private int commandType = 0; //3-get history, 1 - power wave length, 2 - power value
    /**
     * Milliseconds between a send and the check for a missing reply.
     */
    private int timeoutTime = 500;
    /**
     * Monitor that the wavelength and power worker threads wait on. Reply, write-failure and
     * disconnect paths notify it so the waiting thread can finish early.
     */
    private final Object lockObject = new Object();

    /**
     * Fires only when no callback has cancelled it within timeoutTime. Each resend posts it again,
     * so it forms a retry chain.
     */
    Runnable timeoutHandler = new Runnable() {
        @Override
        public void run() {
            // Worked example: the count goes 0→1→2→3 across three firings, each one resending. The
            // fourth firing sees 3 and reports failure, so with 500 ms the sends happen at about
            // 0, 500, 1000 and 1500 ms, and onFail comes at about 2000 ms, inside the 3000 ms
            // wait.
            if (timeoutCount < 3) {
                timeoutCount++;
                if (commandType == 1) {
                    doGetPowerWaveLength();
                } else if (commandType == 2) {
                    doGetPowerValue();
                } else if (commandType == 3) {
                    doGetHistoryValue();
                } else if (commandType == 4) {
                    // Uses the stored historyIndex because the Runnable takes no argument, so a
                    // retry asks for the same record.
                    doGetHistory(historyIndex);
                }
            } else {
                if (commandType == 1) {
                    if (getPowerWaveLengthListener != null) {
                        getPowerWaveLengthListener.onFail();
                    }
                } else if (commandType == 2) {
                    if (getPowerValueListener != null) {
                        getPowerValueListener.onFail();
                    }
                } else if (commandType == 3) {
                    if (getHistoryLengthListener != null) {
                        getHistoryLengthListener.onFail();
                    }
                } else if (commandType == 4) {
                    // History-record requests report through the listener that getHistory stored
                    // in getPowerWaveLengthListener.
                    if (getPowerWaveLengthListener != null) {
                        getPowerWaveLengthListener.onFail();
                    }
                }
                // This branch posts nothing new, so the retry chain ends here.
                handler.removeCallbacks(timeoutHandler);
            }
        }
    };

    /**
     * Later calls return the same object as the first call.
     */
    public static GetPowerInfoOperation getInstance() {
        if (getPowerInfoOperation == null) {
            getPowerInfoOperation = new GetPowerInfoOperation();
        }
        return getPowerInfoOperation;
    }

    public void setPowerWareLengthListener(GetPowerWaveLengthListener getPowerWaveLengthListener) {
        this.getPowerWaveLengthListener = getPowerWaveLengthListener;
    }

    /**
     * Runs the query on a new thread, so the caller returns at once. The result arrives only
     * through the wavelength listener.
     */
    public void getPowerWaveLength() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (lockObject) {
                    timeoutCount = 0;
                    commandType = 1;
                    doGetPowerWaveLength();
                    try {
                        // wait releases lockObject until a callback calls notify or 3000 ms pass,
                        // after which the thread ends. An interruption is rethrown as a
                        // RuntimeException on this worker thread.
                        lockObject.wait(3000);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }

                }
            }
        });
        thread.start();
    }


    private void doGetPowerWaveLength() {
        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            // The timeout is posted before the send, so a reply that never comes still leads to a
            // retry or to onFail.
            handler.postDelayed(timeoutHandler, timeoutTime);
            BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("get wavelength"), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice bluetoothDevice, byte[] results) {
                    // Cancelling first stops the pending timeout from resending after a reply has
                    // already arrived.
                    handler.removeCallbacks(timeoutHandler);
                    // new String(byte[]) decodes with the platform default charset.
                    getPowerWaveLengthListener.getWaveLength(new String(results));
                    synchronized (lockObject) {
                        lockObject.notify();
                    }
                }

                @Override
                public void onWriteFailed() {
                    handler.removeCallbacks(timeoutHandler);
                    synchronized (lockObject) {
                        lockObject.notify();
                    }
                    getPowerWaveLengthListener.onFail();
                }
            });
        } else {
            // When disconnected, nothing is sent and no timeout is posted, so there is no retry.
            // The listener hears only bluetoothDisconnect.
            if (getPowerWaveLengthListener != null) {
                getPowerWaveLengthListener.bluetoothDisconnect();
            }
            synchronized (lockObject) {
                lockObject.notify();
            }
        }
    }

    /**
     * Same thread-and-wait pattern as getPowerWaveLength, using commandType 2 and the power-value
     * listener.
     */
    public void getPowerValue() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (lockObject) {
                    timeoutCount = 0;
                    commandType = 2;
                    doGetPowerValue();
                    try {
                        lockObject.wait(3000);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Sends "get power" with the argument "CW" followed by the given text. For example, "1550"
     * becomes "CW1550".
     */
    public void getPowerValueByWaveLength(String waveLength) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (lockObject) {
                    timeoutCount = 0;
                    commandType = 2;
                    doGetPowerValueByWavelength(waveLength);
                    try {
                        lockObject.wait(3000);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }

                }
            }
        });
        thread.start();
    }

    public void setPowerValueListener(GetPowerValueListener powerValueListener) {
        this.getPowerValueListener = powerValueListener;
    }

    private void doGetPowerValue() {
        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            handler.postDelayed(timeoutHandler, timeoutTime);
            BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("get power"), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice bluetoothDevice, byte[] results) {
                    handler.removeCallbacks(timeoutHandler);
                    // The raw reply text goes to the listener unparsed, so the caller interprets
                    // the number format.
                    getPowerValueListener.getPowerValue(new String(results));
                    synchronized (lockObject) {
                        lockObject.notify();
                    }
                }

                @Override
                public void onWriteFailed() {
                    handler.removeCallbacks(timeoutHandler);
                    getPowerValueListener.onFail();
                    synchronized (lockObject) {
                        lockObject.notify();
                    }
                }
            });
        } else {
            if (getPowerValueListener != null) {
                getPowerValueListener.bluetoothDisconnect();
            }
            synchronized (lockObject) {
                lockObject.notify();
            }
        }
    }

    /**
     * Mirrors doGetPowerValue except for the extra wavelength argument. The same listener receives
     * the reply.
     */
    private void doGetPowerValueByWavelength(String waveLength) {
        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            handler.postDelayed(timeoutHandler, timeoutTime);
            BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("get power", "CW" + waveLength), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice bluetoothDevice, byte[] results) {
                    handler.removeCallbacks(timeoutHandler);
                    getPowerValueListener.getPowerValue(new String(results));
                    synchronized (lockObject) {
                        lockObject.notify();
                    }
                }

                @Override
                public void onWriteFailed() {
                    handler.removeCallbacks(timeoutHandler);
                    getPowerValueListener.onFail();
                    synchronized (lockObject) {
                        lockObject.notify();
                    }
                }
            });
        } else {
            if (getPowerValueListener != null) {
                getPowerValueListener.bluetoothDisconnect();
            }
            synchronized (lockObject) {
                lockObject.notify();
            }
        }
    }

    /**
     * Runs no worker thread and no wait, so it returns straight after the send. The count comes
     * only through the history-length listener.
     */
    public void getHistoryValue() {
        timeoutCount = 0;
        commandType = 3;
        doGetHistoryValue();
    }

    private void doGetHistoryValue() {
        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            handler.postDelayed(timeoutHandler, timeoutTime);
            // The reply is parsed as a whole number below, not passed on as text like the other
            // queries.
            BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("get history"), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice bluetoothDevice, byte[] results) {
                    handler.removeCallbacks(timeoutHandler);
                    try {
                        // Trailing newlines are stripped before parsing, e.g. "42\n" gives 42. A
                        // reply that is not a whole number is reported through onFail.
                        getHistoryLengthListener.getHistoryLength(Integer.valueOf(new String(results).replace("\n", "")));
                    } catch (Exception e) {
                        e.printStackTrace();
                        getHistoryLengthListener.onFail();
                    }
                }

                @Override
                public void onWriteFailed() {
                    // A write failure is reported at once, without using up retries.
                    handler.removeCallbacks(timeoutHandler);
                    getHistoryLengthListener.onFail();
                }
            });
        } else {
            if (getHistoryLengthListener != null) {
                getHistoryLengthListener.bluetoothDisconnect();
            }
        }
    }

    /**
     * Index of the history record being requested. It is kept in a field so that timeout retries
     * resend the same index.
     */
    int historyIndex = 0;

    /**
     * Also replaces the wavelength listener, so a later getPowerWaveLength reports to this same
     * listener until it is set again.
     */
    public void getHistory(int index, GetPowerWaveLengthListener powerWaveLengthListener) {
        this.getPowerWaveLengthListener = powerWaveLengthListener;
        timeoutCount = 0;
        commandType = 4;
        historyIndex = index;
        doGetHistory(index);
    }

    /**
     * Cancels only the pending timeout, which ends the retry chain. A reply already on its way
     * still reaches the listener.
     */
    public void stopHistory() {
        handler.removeCallbacks(timeoutHandler);
    }

    private void doGetHistory(int index) {
        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            handler.postDelayed(timeoutHandler, timeoutTime);
            // The index is sent as a decimal string argument. For example, 5 gives "get history"
            // with "5".
            BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("get history", String.valueOf(index)), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice bluetoothDevice, byte[] results) {
                    handler.removeCallbacks(timeoutHandler);
                    // The record text goes unparsed to getWaveLength of the listener passed to
                    // getHistory.
                    getPowerWaveLengthListener.getWaveLength(new String(results));
                }

                @Override
                public void onWriteFailed() {
                    handler.removeCallbacks(timeoutHandler);
                    getHistoryLengthListener.onFail();
                }
            });
        } else {
            if (getHistoryLengthListener != null) {
                getHistoryLengthListener.bluetoothDisconnect();
            }
        }
    }

    public void setHistoryLengthListener(GetHistoryLengthListener getHistoryLengthListener) {
        this.getHistoryLengthListener = getHistoryLengthListener;
    }

    /**
     * Calibration commands use no timeout, no retry and no lockObject. The listener is captured
     * per call and never stored in a field.
     */
    public void startCalibration(GetPowerValueListener getPowerValueListener) {
        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            // The device's reply to "cal start" is passed through as text.
            BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("cal start"), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice bluetoothDevice, byte[] results) {
                    getPowerValueListener.getPowerValue(new String(results));
                }

                @Override
                public void onWriteFailed() {
                    getPowerValueListener.onFail();
                }
            });
        } else {
            if (getPowerValueListener != null) {
                getPowerValueListener.bluetoothDisconnect();
            }
        }
    }

    /**
     * Same pattern as startCalibration, sending "cal stop".
     */
    public void endCalibration(GetPowerValueListener getPowerValueListener) {
        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("cal stop"), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice bluetoothDevice, byte[] results) {
                    getPowerValueListener.getPowerValue(new String(results));
                }

                @Override
                public void onWriteFailed() {
                    getPowerValueListener.onFail();
                }
            });
        } else {
            if (getPowerValueListener != null) {
                getPowerValueListener.bluetoothDisconnect();
            }
        }
    }

    public void setLevel(int level, GetPowerValueListener getPowerValueListener) {
        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            // The level is sent as a decimal string. For example, 2 gives "cal level" with "2".
            BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("cal level", String.valueOf(level)), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice bluetoothDevice, byte[] results) {
                    getPowerValueListener.getPowerValue(new String(results));
                }

                @Override
                public void onWriteFailed() {
                    getPowerValueListener.onFail();
                }
            });
        } else {
            if (getPowerValueListener != null) {
                getPowerValueListener.bluetoothDisconnect();
            }
        }
    }

    /**
     * Sends one calibration point made of a level and a measured power.
     */
    public void writeValue(int level, float power, GetPowerValueListener getPowerValueListener) {
        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            // String.valueOf(float) formats the power. For example, level 3 and power 2.5f send
            // "cal point" with "3" and "2.5".
            BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("cal point", String.valueOf(level), String.valueOf(power)), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice bluetoothDevice, byte[] results) {
                    getPowerValueListener.getPowerValue(new String(results));
                }

                @Override
                public void onWriteFailed() {
                    getPowerValueListener.onFail();
                }
            });
        } else {
            if (getPowerValueListener != null) {
                getPowerValueListener.bluetoothDisconnect();
            }
        }
    }

    /**
     * Releases nothing of its own. stopHistory is the call that cancels a pending timeout.
     */
    @Override
    public void close() {
    }
}
