/*
 * Base for text signals: getSignalValue appends a newline to getSignal, so GetXPonInfoSignal
 * yields "get xpon info" followed by a newline.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.service.serviceread.ISignal;

/**
 * ONU 命令信令
 */
public abstract class BaseSignal implements ISignal {

    public String getSignalValue() {
        return getSignal() + "\n";
    }
}
