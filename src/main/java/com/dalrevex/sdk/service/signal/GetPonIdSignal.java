/*
 * Signal whose command text is "get pon id"; BaseSignal.getSignalValue adds the line ending.
 */
package com.dalrevex.sdk.service.signal;

import com.dalrevex.sdk.service.signal.cmd.BaseSignal;

/**
 * 查询 PON ID
 */
public class GetPonIdSignal extends BaseSignal {
    @Override
    public String getSignal() {
        return "get pon id";
    }
}
