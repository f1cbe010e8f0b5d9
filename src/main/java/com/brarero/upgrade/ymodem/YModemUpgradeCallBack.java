/*
 * Progress events for a YModem transfer, from the first wait to finish or failure.
 */
package com.brarero.upgrade.ymodem;

public interface YModemUpgradeCallBack {
    void startConnect();

    void startSend();

    void sendProgress(int progress);

    void sendFinish();

    void onFail(String message);
}
