/*
 * Sends the power meter's settings commands through one shared send helper. A live link sends the
 * command and passes the reply, decoded as text, to onResult, or calls onFail on a write failure.
 * A down link calls bluetoothDisconnect. Every listener type extends ResultListener, so one helper
 * serves them all, and a null listener only means the outcome is dropped.
 */
package com.dalrevex.sdk.operation;

import android.bluetooth.BluetoothDevice;

import com.dalrevex.sdk.bluetooth.BluetoothEngine;
import com.dalrevex.sdk.command.FHP2Commands;

/**
 * Sets the power meter's parameters through BluetoothEngine; each method first checks the
 * connection and calls bluetoothDisconnect if it is down, else hands the reply text on.
 */
public class SetPowerParameterOperation extends BaseOperation {
    /**
     * Stored separately because setWaveLength takes no listener argument. If it is unset, replies
     * are dropped.
     */
    private SetWaveLengthListener setWaveLengthListener;

    public void setWaveLengthListener(SetWaveLengthListener listener) {
        this.setWaveLengthListener = listener;
    }

    /**
     * The meter answers with the wavelength it has set, e.g. "1310nm".
     */
    public void setWaveLength(String waveLength) {
        // Sent as "set wavelength 1310" when waveLength is "1310".
        send(new FHP2Commands("set wavelength", waveLength), setWaveLengthListener);
    }

    public void clearHistory(SetClearHistoryListener listener) {
        send(new FHP2Commands("clear history"), listener);
    }

    public void clearLinear(SetClearLinearListener listener) {
        send(new FHP2Commands("clear linear"), listener);
    }

    public void setPower(String power, SetPowerListener listener) {
        send(new FHP2Commands("set power", power), listener);
    }

    public void clearCoeff(SetClearCoeffListener listener) {
        send(new FHP2Commands("clear coeff"), listener);
    }

    /**
     * The listener is only tested for null, never for its type, so each command's reply reaches
     * whichever listener was passed in.
     */
    private void send(FHP2Commands command, final ResultListener listener) {
        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            BluetoothEngine.getBluetoothEngine().sendData(command, new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice device, byte[] value) {
                    if (listener != null) {
                        // Decoded with the platform default charset and passed on as-is, with no
                        // check for "error".
                        listener.onResult(new String(value));
                    }
                }

                @Override
                public void onWriteFailed() {
                    if (listener != null) {
                        listener.onFail();
                    }
                }
            });
        } else if (listener != null) {
            listener.bluetoothDisconnect();
        }
    }

    /**
     * Package-private, so code outside this package implements it only through the public
     * sub-interfaces below.
     */
    interface ResultListener {
        void onResult(String result);

        void onFail();

        void bluetoothDisconnect();
    }

    public interface SetWaveLengthListener extends ResultListener {
        void setResult(String result);

        @Override
        default void onResult(String result) {
            setResult(result);
        }
    }

    /**
     * Adds nothing to ResultListener, so implementers handle onResult, onFail and
     * bluetoothDisconnect directly.
     */
    public interface SetClearHistoryListener extends ResultListener {
    }

    public interface SetClearLinearListener extends ResultListener {
    }

    public interface SetPowerListener extends ResultListener {
    }

    public interface SetClearCoeffListener extends ResultListener {
    }

    @Override
    public void close() {
    }
}
