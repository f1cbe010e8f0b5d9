/*
 * The listener is optional and set separately. With none set, the result is dropped, and only the
 * command is sent.
 */
package com.dalrevex.sdk;

import android.bluetooth.BluetoothDevice;

import com.dalrevex.sdk.bluetooth.BluetoothEngine;
import com.dalrevex.sdk.command.FHP2Commands;
import com.dalrevex.sdk.operation.BaseOperation;
import com.dalrevex.sdk.pojo.onutest.LoIdInfo;

/**
 * Sends the ONU's LOID, its password, SN and SN password to the meter in one command; a reply
 * without "error" is success. With no link the result is false.
 */
public class LoidSettingOperation extends BaseOperation {
    private LoidSetListener loidSetListener;

    public void setSetLoidListener(LoidSetListener listener) {
        this.loidSetListener = listener;
    }

    public void setLoid(LoIdInfo loIdInfo) {
        if (!BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            if (loidSetListener != null) {
                // Unlike CatOperation, a missing link gives false here, not a separate disconnect
                // callback.
                loidSetListener.setResult(false);
            }
            return;
        }
        // Five parts joined with spaces, for example "onu loid L1 P1 S1 W1". A null field is sent
        // as the text "null".
        BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("onu loid", loIdInfo.getLoId(),
                loIdInfo.getPassword(), loIdInfo.getOnuSn(), loIdInfo.getSnPwd()), new BluetoothEngine.BluetoothResultCallBack() {
            @Override
            public void onResult(BluetoothDevice device, byte[] data) {
                if (loidSetListener != null) {
                    // The check is repeated when the reply comes, since the listener may have
                    // changed or been cleared by then.
                    loidSetListener.setResult(!new String(data).contains("error"));
                }
            }

            @Override
            public void onWriteFailed() {
                if (loidSetListener != null) {
                    loidSetListener.setResult(false);
                }
            }
        });
    }

    public interface LoidSetListener {
        void setResult(boolean isResult);
    }

    @Override
    public void close() {
    }
}
