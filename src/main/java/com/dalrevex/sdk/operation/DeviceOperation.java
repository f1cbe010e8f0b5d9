/*
 * Sends text commands to a connected Bluetooth device through the shared BluetoothEngine and
 * reports replies through listener interfaces. Each public request first checks the connection
 * status and calls the listener's bluetoothDisconnect when there is no connection. Version lookup
 * and reboot schedule timed retries on the one Handler field, which is bound to the Looper of the
 * thread that built this object. Both flows share the count field, so running them at once mixes
 * their retry counts. close removes every pending callback on that Handler.
 */
package com.dalrevex.sdk.operation;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.dalrevex.sdk.bluetooth.BluetoothEngine;
import com.dalrevex.sdk.bluetooth.BluetoothEngine.BluetoothResultCallBack;
import com.dalrevex.sdk.command.FHP2Commands;

public class DeviceOperation extends BaseOperation {
    /**
     * Retry counter that version lookup and the sys upgrade resend loop both use; each flow resets
     * it to zero before it starts.
     */
    private int count = 0;
    private Handler handler = new Handler();
    private String deviceVersion = null;
    GetDeviceVersionListener getDeviceInfoListener;
    private boolean isSoftwareReset = false;

    SoftwareResetListener softwareResetListener;

    public void getDeviceVersion() {
        deviceVersion = null;
        count = 0;
        doDeviceVersion();
    }

    private void doDeviceVersion() {
        // Emptied on every attempt, retries included, so the "+=" below appends to an empty string
        // and not to chunks from an earlier try.
        deviceVersion = "";
        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("*idn"), new BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice device, byte[] value) {
                    deviceVersion += new String(value);
                    // Replies can arrive in several chunks, so they are gathered until "BT MAC"
                    // shows up; then the retry timeout is cancelled and the *ver request follows.
                    if (deviceVersion.contains("BT MAC")) {
                        handler.removeCallbacks(switchTimeOutRunnable);
                        getSoftwareVersion();
                    }
                }

                @Override
                public void onWriteFailed() {

                }
            }, false);
            // Posted after the send: if no complete reply arrives within 1000 ms,
            // switchTimeOutRunnable sends *idn again.
            handler.postDelayed(switchTimeOutRunnable, 1000);
        } else {
            if (getDeviceInfoListener != null) {
                getDeviceInfoListener.bluetoothDisconnect();
            }
        }

    }

    private Runnable switchTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            // count starts at 0 and each timeout below 5 increments it and resends, so *idn goes
            // out six times in all (0, 1, 2, 3, 4, 5 s). The timeout at about 6 s reports onFail
            // and clears the Handler.
            if (count == 5) {
                if (getDeviceInfoListener != null) {
                    getDeviceInfoListener.onFail();
                }
                close();
            } else {
                count++;
                doDeviceVersion();
            }

        }
    };

    /**
     * Gathers the *ver reply chunks; it is cleared before each request.
     */
    StringBuffer softwareBuffer = new StringBuffer();

    private void getSoftwareVersion() {
        softwareBuffer.delete(0, softwareBuffer.length());
        BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("*ver"), new BluetoothResultCallBack() {
            @Override
            public void onResult(BluetoothDevice device, byte[] value) {
                handler.removeCallbacks(switchTimeOutRunnable);
                softwareBuffer.append(new String(value));
                // "HardVer:" marks the *ver reply as complete, and the listener then receives the
                // gathered *idn text and *ver text together.
                if (softwareBuffer.toString().contains("HardVer:")) {
                    if (getDeviceInfoListener != null) {
                        getDeviceInfoListener.getDeviceVersion(deviceVersion, softwareBuffer.toString());
                    }
                }
            }

            @Override
            public void onWriteFailed() {

            }
        });
    }

    public void softwareReset() {
        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            isSoftwareReset = true;
            BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("*rst"), new BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice device, byte[] value) {
                    if (softwareResetListener != null) {
                        // A reply containing "error" reports false; any other reply text reports
                        // true.
                        if (new String(value).contains("error")) {
                            softwareResetListener.onReslut(false);
                        } else {
                            softwareResetListener.onReslut(true);
                        }
                    }
                }

                @Override
                public void onWriteFailed() {

                }
            });
        } else {
            if (softwareResetListener != null) {
                softwareResetListener.bluetoothDisconnect();
            }
        }
    }

    public void setDeviceVersionListener(GetDeviceVersionListener listener) {
        this.getDeviceInfoListener = listener;
    }

    public void setSoftwareResetListener(SoftwareResetListener listener) {
        this.softwareResetListener = listener;
    }

    /**
     * onFail comes only after the version retries run out; getDeviceVersion receives the raw
     * gathered reply texts, unparsed.
     */
    public interface GetDeviceVersionListener {
        void onFail();

        void getDeviceVersion(String deviceVersion, String softwareVersion);

        void bluetoothDisconnect();
    }


    public void setBuzzer(boolean isOpen, OpenBuzzerListener openBuzzerListener) {
        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            // The flag is inverted: setBuzzer(true, l) sends "sys buzzer" with "0", and false
            // sends "1".
            String flag = isOpen ? "0" : "1";
            BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("sys buzzer", flag),
                    new BluetoothResultCallBack() {

                        @Override
                        public void onResult(BluetoothDevice device, byte[] value) {
                            openBuzzerListener.onResult(new String(value));
                        }

                        @Override
                        public void onWriteFailed() {
                            openBuzzerListener.onFail();
                        }
                    });
        } else {
            if (openBuzzerListener != null) {
                openBuzzerListener.bluetoothDisconnect();
            }
        }
    }

    public interface OpenBuzzerListener {
        void onResult(String result);

        void onFail();

        void bluetoothDisconnect();
    }

    public interface SoftwareResetListener {
        void onReslut(boolean bResult);

        void bluetoothDisconnect();
    }

    /**
     * Sends "sys off" with argument "1" once, with no timeout or retry, and passes the raw reply
     * text or a write failure to the given listener.
     */
    public void closeDevice(final SetDeviceListener setDeviceListener) {
        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("sys off", "1"), new BluetoothResultCallBack() {

                @Override
                public void onWriteFailed() {
                    setDeviceListener.onFail();
                }

                @Override
                public void onResult(BluetoothDevice device, byte[] value) {
                    setDeviceListener.onResult(new String(value));
                }

            });
        } else {
            if (setDeviceListener != null) {
                setDeviceListener.bluetoothDisconnect();
            }
        }
    }

    /**
     * Listener for the reboot flow; the runnables and the send callbacks of doUpgrade and
     * doSysUpgrade read it when they fire.
     */
    SetDeviceListener setDeviceListener;

    public void rebootDevice(SetDeviceListener listener) {
        setDeviceListener = listener;
        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            count = 0;
            // Timing from t=0: doUpgrade sends key sequences at 0 s and 1 s, and upgradeRunnable
            // sends "sys upgrade" at 2 s unless a "C" reply has removed it first.
            handler.postDelayed(upgradeRunnable, 2000);
            doUpgrade();
        } else {
            if (setDeviceListener != null) {
                setDeviceListener.bluetoothDisconnect();
            }
        }
    }

    Runnable upgradeRunnable = new Runnable() {
        @Override
        public void run() {
            // The timeout is posted before the send so that a reply handled in doSysUpgrade can
            // remove it.
            handler.postDelayed(timeoutRunnable, 1000);
            doSysUpgrade();
        }
    };

    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Traced from the 2 s send: timeouts at 3, 4 and 5 s resend with count 0, 1 and 2, and
            // the one at 6 s sees count 3 and reports onFail. That makes four "sys upgrade" sends
            // unless a reply arrives.
            if (count < 3) {
                doSysUpgrade();
                count++;
                handler.postDelayed(timeoutRunnable, 1000);
            } else {
                if (setDeviceListener != null) {
                    setDeviceListener.onFail();
                }
            }
        }
    };

    // Sends two raw key sequences one second apart; a reply containing "C" confirms the reboot.
    private void doUpgrade() {
        BluetoothEngine.getBluetoothEngine().sendData("A\n1\n", new BluetoothResultCallBack() {
            @Override
            public void onWriteFailed() {
                setDeviceListener.onFail();
            }

            @Override
            public void onResult(BluetoothDevice device, byte[] value) {

            }
        });
        // Posted on a new Handler, not the field, so close() does not cancel this second key
        // sequence.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BluetoothEngine.getBluetoothEngine().sendData("1\n1\n", new BluetoothResultCallBack() {

                    @Override
                    public void onWriteFailed() {
                        setDeviceListener.onFail();
                    }

                    @Override
                    public void onResult(BluetoothDevice device, byte[] value) {
                        // Any reply text containing "C" counts as confirmation: it reports "ok",
                        // removes the pending sys upgrade step and sends an empty string.
                        if (new String(value).contains("C")) {
                            setDeviceListener.onResult("ok");
                            handler.removeCallbacks(upgradeRunnable);
                            BluetoothEngine.getBluetoothEngine().sendData("", null);
                        }
                    }
                });
            }
        }, 1000);

    }

    private void doSysUpgrade() {
        BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("sys upgrade"), new BluetoothResultCallBack() {

            @Override
            public void onResult(BluetoothDevice device, byte[] value) {
                // A reply stops the resend loop, and its raw text goes to the listener.
                handler.removeCallbacks(timeoutRunnable);
                setDeviceListener.onResult(new String(value));
            }

            @Override
            public void onWriteFailed() {
                setDeviceListener.onFail();
            }
        });
    }

    /**
     * closeDevice and rebootDevice both use this listener; in the reboot flow onResult gets either
     * "ok" from the key sequence or the raw sys upgrade reply.
     */
    public interface SetDeviceListener {
        void onResult(String result);

        void onFail();

        void bluetoothDisconnect();
    }

    @Override
    public void close() {
        if (handler != null) {
            // A null token removes every runnable and message posted on the field Handler, both
            // the version timeout and the pending reboot steps; version lookup calls this itself
            // once its retries run out.
            handler.removeCallbacksAndMessages(null);
        }
    }

}
