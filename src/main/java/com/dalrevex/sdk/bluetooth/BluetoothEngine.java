/*
 * Holds one Bluetooth link at a time through a lazily created singleton: connectBluetooth picks
 * BLE (fastble, GATT writes plus indications) for LE-only devices and an RFCOMM Connection from
 * BTManager otherwise. Connection events are posted as IServiceSendMsg objects to the Handler
 * given to init, and optionally to DoConnectBluetoothListener callbacks. The sendData overloads
 * store one pending BluetoothResultCallBack and the justReturn mode, then write the request's
 * bytes. Replies come in through onRead (classic, via the EventObserver registration) or the BLE
 * indication callback, and both share resultData for reassembly. updateFirmWare hands the link to
 * a YModem transfer and sets isUpgrade, which mutes ordinary BLE writes and routes BLE indications
 * into the upgrade input stream.
 */
package com.dalrevex.sdk.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.wandersnail.bluetooth.BTManager;
import cn.wandersnail.bluetooth.ConnectCallback;
import cn.wandersnail.bluetooth.Connection;
import cn.wandersnail.bluetooth.EventObserver;
import cn.wandersnail.bluetooth.WriteCallback;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.brarero.upgrade.ymodem.BleInputStream;
import com.brarero.upgrade.ymodem.BleOutputStream;
import com.brarero.upgrade.ymodem.YModem;
import com.brarero.upgrade.ymodem.YModemUpgradeCallBack;
import com.dalrevex.sdk.constant.Const;
import com.dalrevex.sdk.service.replys.IReply;
import com.dalrevex.sdk.service.servicesend.ConnectFailSendMsg;
import com.dalrevex.sdk.service.servicesend.ConnectSuccessSendMsg;
import com.dalrevex.sdk.service.servicesend.DisConnectSendMsg;
import com.dalrevex.sdk.service.servicesend.IServiceSendMsg;
import com.dalrevex.sdk.service.signal.blue.BlueBaseSignal;
import com.dalrevex.sdk.service.signal.cmd.BaseSignal;
import com.dalrevex.sdk.util.LogcatUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

/**
 * Registered with BTManager as an EventObserver, so classic-link reads and state changes are
 * delivered to onRead and onConnectionStateChanged.
 */
public class BluetoothEngine implements EventObserver {
    private static BluetoothEngine bluetoothEngine;

    private BluetoothAdapter bluetoothAdapter;

    private BluetoothResultCallBack bluetoothResultCallBack;

    private Connection connection;

    private BleDevice tempBleDevice;

    /**
     * Set by init; until then sendMsg drops every connection message.
     */
    private Handler mServiceHandler;
    //经典蓝牙
    public static final int BLUETOOTH_CLASSIC = 9800;
    //低功耗蓝牙
    public static final int BLUETOOTH_BLE = 9900;
    //当前蓝牙类型,默认为经典蓝牙
    private int bluetoothType=0;
    //是否已经连接
    private boolean isConnect=false;

    /**
     * True only while a firmware transfer runs; it is cleared on finish, on failure and on
     * IOException.
     */
    private boolean isUpgrade = false;

    private BluetoothEngine() {
        // Creating the adapter here also performs the one observer registration with BTManager.
        getBluetoothAdapter();
    }

    private static void syncEngine() {
        if (bluetoothEngine == null) {
            bluetoothEngine = new BluetoothEngine();
        }
    }

    /**
     * The engine is created on the first call and the same instance is returned afterwards.
     */
    public static BluetoothEngine getBluetoothEngine() {
        if (bluetoothEngine == null) {
            syncEngine();
        }
        return bluetoothEngine;
    }

    /**
     * Must be called before connecting, or success, failure and disconnect messages are silently
     * discarded.
     */
    public void init(Handler mServiceHandler) {
        this.mServiceHandler = mServiceHandler;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        // The observer is registered only on the call that fills the adapter field.
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            BTManager.getInstance().registerObserver(this);
        }
        return bluetoothAdapter;
    }

    public boolean isOpen() {
        // Returns false when no default adapter was obtained.
        if (bluetoothAdapter == null) {

            return false;
        } else {
            return bluetoothAdapter.isEnabled();
        }
    }

    public Set<BluetoothDevice> getBondedDevices() {
        return bluetoothAdapter.getBondedDevices();
    }

    /**
     * Does nothing when Bluetooth is already on; otherwise the system prompt's result comes back
     * to the activity with request code OPEN_BLUETOOTH.
     */
    public void openBluetooth(Activity activity) {
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableBtIntent, OPEN_BLUETOOTH);//打开蓝牙
        }
    }

    public void cancelDiscovery() {
        // Cancels only a running discovery.
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
    }

    public static int ITEM_HEADER = 1;
    public static int ITEM_CONTENT = 2;
    //打开蓝牙请求标识
    public static final int OPEN_BLUETOOTH = 10;

    /**
     * 智能连接单调用
     */
    public void autoConnectBluetooth() {
        boolean isDalreVex = false;
        Set<BluetoothDevice> bondedDevices = getBondedDevices();
        // Loop through paired devices
        LogcatUtil.d("搜索到到蓝牙设备："+bondedDevices.size());
        // Connects to at most one device: the first bonded device whose name contains any entry of
        // Const.flags. With flags {"A"} and devices "X", "A1", "A2", only "A1" is connected.
        // Devices with a null name never match.
        for (BluetoothDevice device : bondedDevices) {
            LogcatUtil.d(device.getName());
            for (String flag : Const.flags) {
                if (device.getName() != null && device.getName().contains(flag)) {
                    isDalreVex=true;
                    connectBluetooth(new BluetoothDeviceDTO(device));
                    // This break only leaves the flag loop; the isDalreVex check below stops the
                    // device loop.
                    break;
                }
            }
            if (isDalreVex) {
                break;
            }
        }
        // No match leads to a ConnectFailSendMsg without any connection attempt.
        if (!isDalreVex) {
            sendMsg(new ConnectFailSendMsg());
        }
    }

    public void connectBluetooth(final BluetoothDeviceDTO bluetoothDeviceDTO) {
        connectBluetooth(bluetoothDeviceDTO,null);
    }
    /**
     * Listener set through setDoConnectBluetoothListener; it is notified on every connect success
     * or failure, in addition to any per-call listener.
     */
    private DoConnectBluetoothListener listener;

    public void connectBluetooth(final BluetoothDeviceDTO bluetoothDeviceDTO, final DoConnectBluetoothListener doConnectBluetoothListener) {
        // Only DEVICE_TYPE_LE takes the BLE path; classic, dual-mode and unknown types all use an
        // RFCOMM connection.
        if (bluetoothDeviceDTO.bluetoothDevice.getType()== BluetoothDevice.DEVICE_TYPE_LE) {
            bluetoothType=BLUETOOTH_BLE;
            BleManager.getInstance().connect(bluetoothDeviceDTO.bluetoothDevice.getAddress(), new BleGattCallback() {
                @Override
                public void onStartConnect() {
                }

                @Override
                public void onConnectFail(BleDevice bleDevice, BleException exception) {
                    // A per-call listener replaces the Handler message; the shared listener field
                    // is told either way.
                    if (doConnectBluetoothListener==null){
                        sendMsg(new ConnectFailSendMsg());
                    }else {
                        doConnectBluetoothListener.connectFail();
                    }
                    if (listener!=null){
                        listener.connectFail();
                    }
                    isConnect=false;
                }

                @Override
                public void onConnectSuccess(final BleDevice bleDevice, BluetoothGatt gatt, int status) {
                    // The device is stored at once so that later writes and getConnectStatus can
                    // use it, but success is reported only after the delay below.
                    tempBleDevice=bleDevice;

                    // new Handler() binds to the Looper of the thread running this callback; after
                    // 1000 ms success is reported, isConnect is set and indications are enabled,
                    // in that order.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (doConnectBluetoothListener==null){
                                sendMsg(new ConnectSuccessSendMsg());
                            }else {
                                doConnectBluetoothListener.connectSuccess();
                            }
                            isConnect=true;
                            initIndicate(bleDevice);
                            if (listener!=null){
                                listener.connectSuccess();
                            }
                        }
                    },1000);
                }

                @Override
                public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                    // Disconnects always go to the Handler, whether or not a per-call listener was
                    // given; neither listener is told.
                    sendMsg(new DisConnectSendMsg());
                    isConnect=false;
                }
            });
        }else {
            bluetoothType=BLUETOOTH_CLASSIC;
            // Each classic connect replaces the previous Connection object held in the field.
            connection = BTManager.getInstance().createConnection(bluetoothDeviceDTO.bluetoothDevice, null);
            // The standard Serial Port Profile UUID, used for the RFCOMM socket.
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
            connection.connect(uuid, new ConnectCallback() {
                @Override
                public void onSuccess() {
                    if (doConnectBluetoothListener==null){
                        sendMsg(new ConnectSuccessSendMsg());
                    }else {
                        doConnectBluetoothListener.connectSuccess();
                    }
                    isConnect=true;
                    if (listener!=null){
                        listener.connectSuccess();
                    }
                }
                @Override
                public void onFail(String errMsg, Throwable errCode) {
                    LogcatUtil.d("连接失败");
                    if (doConnectBluetoothListener==null){
                        sendMsg(new ConnectFailSendMsg());
                    }else {
                        doConnectBluetoothListener.connectFail();
                    }
                    if (listener!=null){
                        listener.connectFail();
                    }
                    isConnect=false;
                }
            });
        }


    }

    private void sendMsg(IServiceSendMsg serviceSendMsg) {
        if (mServiceHandler != null) {
            // The message uses what 0 and carries the IServiceSendMsg as obj.
            Message msg = Message.obtain(null, 0, serviceSendMsg);
            mServiceHandler.sendMessage(msg);
        }
    }

    public void sendClassData(byte[] value) {
        // Requires a classic connection to exist. Only a failed write reaches the callback,
        // through onWriteFailed; a successful write produces no callback.
        connection.writeImmediately("1", value, new WriteCallback() {

            @Override
            public void onWrite(BluetoothDevice device, String tag, byte[] value, boolean result) {
                if (!result && bluetoothResultCallBack != null) {
                    bluetoothResultCallBack.onWriteFailed();
                }
            }
        });
    }


    public void sendBleData(byte[] value) {
        // While a firmware transfer runs, ordinary commands are dropped silently so they cannot
        // mix with YModem bytes.
        if (isUpgrade){
            return;
        }
          // The payload is split into packets, each sent after the previous one succeeds, 20 ms
          // apart. BLE write failures are only logged and never reach onWriteFailed.
          BleManager.getInstance().write(
                  tempBleDevice,
                  "0000fff0-0000-1000-8000-00805f9b34fb",
                  "0000fff2-0000-1000-8000-00805f9b34fb",
                  value,
                  true,
                  true,
                  20,
                  new BleWriteCallback() {

                      @Override
                      public void onWriteSuccess(final int current, final int total, final byte[] justWrite) {
                      }

                      @Override
                      public void onWriteFailure(final BleException exception) {
                          LogcatUtil.e(">>>>>>onWriteFailure" + exception.toString());
                      }
                  });
    }


    /**
     * Same write as sendBleData but without the isUpgrade guard, so upgrade traffic still goes
     * out.
     */
    public void sendBleDataToUpgrade(byte[] value) {
        // The YModem output stream calls this once per byte, so each write carries a single byte.
        BleManager.getInstance().write(
                tempBleDevice,
                "0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff2-0000-1000-8000-00805f9b34fb",
                value,
                true,
                true,
                20,
                new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(final int current, final int total, final byte[] justWrite) {
                    }

                    @Override
                    public void onWriteFailure(final BleException exception) {
                        LogcatUtil.e(">>>>>>onWriteFailure" + exception.toString());
                    }
                });
    }

    /**
     * Holds chunks received so far that lacked a terminator; every sendData that takes a callback
     * clears it.
     */
    private byte[] resultData;
    /**
     * When true, each incoming chunk goes straight to the callback with no buffering or terminator
     * check.
     */
    boolean justReturn = false;

    public void sendData(BlueBaseSignal iBaseSignal, BluetoothResultCallBack bluetoothResultCallBack) {
        LogcatUtil.e(">>>>>>" + iBaseSignal.getSignalValue());
        justReturn = false;
        resultData=null;
        // Only one callback is held: a later send replaces it, so late replies to an earlier
        // request reach the newer callback.
        this.bluetoothResultCallBack = bluetoothResultCallBack;
        if (bluetoothType==BLUETOOTH_BLE) {
            // getBytes() uses the platform default charset, which on Android is UTF-8.
            sendBleData(iBaseSignal.getSignalValue().getBytes());
        }else {
            sendClassData(iBaseSignal.getSignalValue().getBytes());
        }
    }

    public void sendData(BlueBaseSignal iBaseSignal, BluetoothResultCallBack bluetoothResultCallBack, boolean justReturn) {
        LogcatUtil.e(">>>>>>" + iBaseSignal.getSignalValue());
        // The caller chooses raw or buffered reply handling for this request.
        this.justReturn = justReturn;
        resultData=null;
        this.bluetoothResultCallBack = bluetoothResultCallBack;
        if (bluetoothType==BLUETOOTH_BLE) {
            sendBleData(iBaseSignal.getSignalValue().getBytes());
        }else {
            sendClassData(iBaseSignal.getSignalValue().getBytes());
        }
    }

    public void sendData(String hex, BluetoothResultCallBack bluetoothResultCallBack) {
        LogcatUtil.e(">>>>>>" + hex);
        resultData=null;
        // Always raw mode. The text is sent as its characters' bytes, not hex-decoded: "0A" goes
        // out as the two bytes 0x30 0x41.
        justReturn=true;
        this.bluetoothResultCallBack = bluetoothResultCallBack;
        if (bluetoothType==BLUETOOTH_BLE) {
            sendBleData(hex.getBytes());
        }else {
            sendClassData(hex.getBytes());
        }
    }

    /**
     * Keeps the previous callback and resultData, so replies go to the last registered callback
     * and may be appended to leftover buffered data.
     */
    public void sendData(BaseSignal iBaseSignal) {
        justReturn = false;
        LogcatUtil.e(">>>>>>" + iBaseSignal.getSignalValue());
        if (bluetoothType==BLUETOOTH_BLE) {
            sendBleData(iBaseSignal.getSignalValue().getBytes());
        }else {
            sendClassData(iBaseSignal.getSignalValue().getBytes());
        }
    }

    public boolean getConnectStatus(){

        if (bluetoothType==BLUETOOTH_BLE) {
            // For BLE the flag must agree with BleManager's own state; for classic only the flag
            // and an existing Connection are checked.
            return  isConnect && BleManager.getInstance().isConnected(tempBleDevice);
        }else {
            return isConnect && connection!=null;
        }
    }

    public void disConnectBluetooth() {
        LogcatUtil.d("断开蓝牙");
        // The disconnect message is posted before the links are torn down, so receivers see it
        // even if teardown raises no further event.
        sendMsg(new DisConnectSendMsg());
        isConnect=false;
        if (bluetoothType==BLUETOOTH_BLE) {
            BleManager.getInstance().disconnectAllDevice();
        }else {
            BTManager.getInstance().disconnectAllConnections();
        }
    }
    //蓝牙升级
    public void updateFirmWare(String filePath, final UpgradeCallBack callBack){
        // An unconnected link fails at once, and a disconnect message is also posted.
        if (!getConnectStatus()){
            sendMsg(new DisConnectSendMsg());
            callBack.onFail("Bluetooth is not connected");
            return;
        }
        if (isUpgrade){
            // A second request during a transfer returns with no callback at all.
            return;
        }
        InputStream btInputStream;
        OutputStream btOutputStream;
        if (bluetoothType==BLUETOOTH_CLASSIC) {
            connection.setUpdateFirmware(true);
            btInputStream = connection.getBTInputStream();
            btOutputStream = connection.getBTOutputStream();
        } else {
            // The stream is also kept in myBleInputStream so the indication handler in
            // initIndicate can feed incoming bytes to YModem.
            btInputStream =myBleInputStream = new BleInputStream();
            btOutputStream = new BleOutputStream(new BleOutputStream.ToSendData() {
                @Override
                public void sendData(int data) {
                    byte[] newData = new byte[1];
                    newData[0] = (byte) data;
                    sendBleDataToUpgrade(newData);
                }
            });
        }
        // Set only after both streams exist, so the early returns above leave it false.
        isUpgrade=true;
        File file = new File(filePath);
        YModem ymodem = new YModem(btInputStream, btOutputStream,new YModemUpgradeCallBack() {
            @Override
            public void startConnect() {
                callBack.startConnect();
            }

            @Override
            public void startSend() {
                callBack.startSend();
            }

            @Override
            public void sendProgress(int progress) {
                callBack.sendProgress(progress);
            }

            @Override
            public void sendFinish() {
                // Each end path undoes the classic firmware flag and clears isUpgrade; without
                // this, later BLE commands would stay muted.
                if (bluetoothType==BLUETOOTH_CLASSIC) {
                    connection.setUpdateFirmware(false);
                }
                isUpgrade=false;
                callBack.sendFinish();
            }
            @Override
            public void onFail(String message) {
                if (bluetoothType==BLUETOOTH_CLASSIC) {
                    connection.setUpdateFirmware(false);
                }
                isUpgrade=false;
                callBack.onFail(message);
            }
        });
        try {
            ymodem.send(file);
        } catch (IOException e) {
            e.printStackTrace();
            // A stream error is reported to the caller as a disconnect, with the same cleanup as
            // the callbacks.
            if (bluetoothType==BLUETOOTH_CLASSIC) {
                connection.setUpdateFirmware(false);
            }
            isUpgrade=false;
            callBack.onFail("Bluetooth is disconnected");
        }
    }

    @Override
    public void onRead(BluetoothDevice device, byte[] bytes) {
        // In raw mode without a callback (sendData("", null)) the bytes are dropped.
        if (justReturn) {
            if (bluetoothResultCallBack != null) {
                bluetoothResultCallBack.onResult(device, bytes);
            }
            return;
        }
        // Needs a non-empty chunk. A last byte of 10 (newline) or 0 completes a reply: chunks "AB"
        // then "C\n" give "AB" buffered, then "ABC\n" delivered and the buffer cleared. With no
        // callback set, the chunk is dropped and resultData is left as it was.
        if (bytes[bytes.length - 1] == 10 || bytes[bytes.length - 1] == 0) {
            //有回车换行才回调
            if (bluetoothResultCallBack != null) {
                if (resultData != null) {
                    byte[] newByte = byteMerger(resultData, bytes);
                    resultData = null;
                    bluetoothResultCallBack.onResult(device, newByte);
                } else {
                    bluetoothResultCallBack.onResult(device, bytes);
                }
            }
        } else if (new String(bytes).contains("error")) {
            //error回调
            if (bluetoothResultCallBack != null) {
                if (resultData != null) {
                    byte[] newByte = byteMerger(resultData, bytes);
                    resultData = null;
                    bluetoothResultCallBack.onResult(device, newByte);
                } else {
                    bluetoothResultCallBack.onResult(device, bytes);
                }
            }
        } else {
            //数据太长了，手动合并
            if (resultData == null) {
                // Chunks without a terminator or "error" are buffered until one that ends the
                // reply arrives.
                resultData = bytes;
            } else {
                resultData = byteMerger(resultData, bytes);
            }
        }
    }
    private  BleInputStream myBleInputStream;

    /**
     * Enables indications on the read characteristic; runs after isConnect is set. Success and
     * failure of enabling are ignored.
     */
    private void initIndicate(BleDevice bleDevice) {
         BleManager.getInstance().indicate(
                 bleDevice,
                 "0000fff0-0000-1000-8000-00805f9b34fb",
                 "0000fff1-0000-1000-8000-00805f9b34fb",
                 new BleIndicateCallback() {
                     @Override
                     public void onIndicateSuccess() {
                     }
                     @Override
                     public void onIndicateFailure(final BleException exception) {
                     }
                     @Override
                     public void onCharacteristicChanged(byte[] data) {
                         // During an upgrade every indication goes to the YModem input stream and
                         // nothing reaches the result callback.
                         if (isUpgrade){
                             myBleInputStream.readValue(data);
                             return;
                         }
                         if (justReturn){
                             if (bluetoothResultCallBack != null) {
                                 // The BLE path has no BluetoothDevice at hand, so callbacks
                                 // receive null as the device here.
                                 bluetoothResultCallBack.onResult(null,data);
                             }
                             return;
                         }
                         // Same reassembly rule as onRead: a last byte of 10 or 0 completes the
                         // reply, and "error" also flushes the buffer.
                         if (data[data.length - 1] == 10 || data[data.length - 1] == 0) {
                             //有回车换行才回调
                             if (bluetoothResultCallBack != null) {
                                 if (resultData != null) {
                                     byte[] newByte = byteMerger(resultData, data);
                                     bluetoothResultCallBack.onResult(null,newByte);
                                     resultData = null;

                                 } else {
                                     bluetoothResultCallBack.onResult(null,data);

                                 }
                             }
                         } else if (new String(data).contains("error")) {
                             //error回调
                             if (bluetoothResultCallBack != null) {
                                 if (resultData != null) {
                                     byte[] newByte = byteMerger(resultData, data);
                                     resultData = null;
                                     bluetoothResultCallBack.onResult(null,newByte);
                                 } else {
                                     bluetoothResultCallBack.onResult(null,data);
                                 }
                             }
                         } else {
                             //数据太长了，手动合并
                             if (resultData == null) {
                                 resultData = data;
                             } else {
                                 resultData = byteMerger(resultData, data);
                             }
                         }
                     }
                 });

     }

    /**
     * 自动连接蓝牙，回调处理结果
     */
    public interface DoConnectBluetoothListener{
        void connectSuccess();
        void connectFail();
    }
    /**
     * 升级回调
     */
    public interface UpgradeCallBack{
        /**
         * Forwards the YModem transfer events; sendFinish or onFail comes after isUpgrade has been
         * cleared.
         */
        void startConnect();
        void startSend();
        void sendProgress(int progress);
        void sendFinish();
        void onFail(String message);
    }
    /**
     * 读取数据回调
     */
    public interface BluetoothResultCallBack {
        /**
         * device is null for BLE replies; onWriteFailed is raised only by the classic write path.
         */
        void onResult(BluetoothDevice device, byte[] data);

        void onWriteFailed();
    }

    public interface ConnectBluetoothListener{
        void connectSuccess();
        void connectFail();
        void disConnect();
        void readMsg(byte[] data);
        void readMsg(IReply iReply);
    }

    /**
     * Concatenates bt1 then bt2 into a new array of their combined length: [1,2] and [3] give
     * [1,2,3].
     */
    public static byte[] byteMerger(byte[] bt1, byte[] bt2) {
        byte[] bt3 = new byte[bt1.length + bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }

    @Override
    public void onConnectionStateChanged(BluetoothDevice bluetoothDevice, int state) {
        LogcatUtil.e(">>>>>>蓝牙状态："+state);
        switch (state) {
            // Only states 0 and 5 clear isConnect. Every other state is only logged. A dropped
            // link (0) is posted like a BLE disconnect.
            case 0:
                isConnect=false;
                sendMsg(new DisConnectSendMsg());
                LogcatUtil.e(">>>>>>蓝牙断开");
                break;
            case 5:
                isConnect=false;
                LogcatUtil.e(">>>>>>蓝牙连接释放");
                break;
        }
    }

    /**
     * Replaces any earlier listener; passing null stops these extra notifications.
     */
    public void setDoConnectBluetoothListener(DoConnectBluetoothListener listener) {
        this.listener=listener;
    }
}
