package cn.wandersnail.bluetooth;

/**
 * Stand-in for the classic Bluetooth library (not served here): the result of connect.
 */
public interface ConnectCallback {
    void onSuccess();

    void onFail(String errMsg, Throwable e);
}
