/*
 * Wires up the SDK's entry points in order: connection callbacks are registered on the Brarero
 * singleton before connectBluetooth is called, then a mode-switch listener is set, then LOID
 * values are sent through LoidSettingOperation and through CatOperation, with each result arriving
 * asynchronously through the listener passed in.
 */
package com.dalrevex.sdk;

import android.app.Activity;

import com.dalrevex.sdk.pojo.onutest.LoIdInfo;

public class Test extends Activity {
    private static final String TAG = "Test";

    public void test(){
        // The listener is set on the same singleton instance that connectBluetooth is then called
        // on.
        Brarero.getInstance().setConnectBluetoothListener(new Brarero.ConnectBluetoothListener() {
            @Override
            public void connectSuccess() {
                //蓝牙连接成功
                //The Bluetooth connection is successful
            }

            @Override
            public void connectFail() {
                //连接失败
                //Connection failed
            }

            @Override
            public void disConnect() {
                //断开
                //disconnect
            }
        });
        //连接,connected
        Brarero.getInstance().connectBluetooth(null);

        Brarero.getInstance().setSwitchModeListener(new Brarero.SwitchModeListener() {
            @Override
            public void switchResult(boolean result) {
                //切换结果
                //change the result
            }

            @Override
            public void bluetoothDisconnect() {
                //蓝牙断开需要重新连接
                //disconnect,then you need the connection again
            }
        });

        LoidSettingOperation loidSettingOperation = new LoidSettingOperation();

        // The result of setLoid arrives through this listener, not as a return value.
        loidSettingOperation.setSetLoidListener(new LoidSettingOperation.LoidSetListener() {
            @Override
            public void setResult(boolean isResult) {
                //设置结果
                //set the result
            }
        });

        // All four string fields travel to setLoid in one LoIdInfo object.
        LoIdInfo loIdInfo = new LoIdInfo();
        loIdInfo.setLoId("");
        loIdInfo.setPassword("");
        loIdInfo.setOnuSn("");
        loIdInfo.setSnPwd("");
        loidSettingOperation.setLoid(loIdInfo);


        // close is called on the same operation object after setLoid was issued.
        loidSettingOperation.close();

        CatOperation catOperation = new CatOperation();
        // CatOperation takes the value and its listener in one call, and its listener separates a
        // result from a Bluetooth drop.
        catOperation.setLoid("", new CatOperation.SetLoidListener() {
            @Override
            public void setLoidResult(boolean isSuccess) {

            }

            @Override
            public void bluetoothDisconnect() {

            }
        });

        catOperation.setSN("","",new CatOperation.SetSNListener() {
            @Override
            public void setSNListener(boolean isSuccess) {

            }

            @Override
            public void bluetoothDisconnect() {

            }
        });

    }

}
