package com.dalrevex.sdk.service.signal.blue;

import com.dalrevex.sdk.service.serviceread.IServiceReadMsg;
import com.dalrevex.sdk.service.serviceread.ISignal;

/**
 * A base signal whose command text is a single space; getSignalValue appends a newline to whatever
 * getSignal returns, so a subclass only needs to override getSignal.
 */
public class BlueBaseSignal implements ISignal, IServiceReadMsg {
    public BlueBaseSignal() {
    }

    /**
     * 延迟发送信令的时间
     */
    private long timeDelay = 0;

    public String getSignalValue() {
        return getSignal() + "\n";
    }

    @Override
    public String getSignal() {
        return " ";
    }

}
