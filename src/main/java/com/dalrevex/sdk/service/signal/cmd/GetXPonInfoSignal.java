/*
 * Signal whose command text is "get xpon info", sent as one newline-terminated line.
 */
package com.dalrevex.sdk.service.signal.cmd;

/**
 * 查询 XPon 信息
 */
public class GetXPonInfoSignal extends BaseSignal {
    @Override
    public String getSignal() {
        return "get xpon info";
    }
}
