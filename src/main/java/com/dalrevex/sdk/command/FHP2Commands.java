package com.dalrevex.sdk.command;

import com.dalrevex.sdk.service.signal.blue.BlueBaseSignal;

/**
 * 仪表命令，各部分以空格连接
 */
public class FHP2Commands extends BlueBaseSignal {
    private final String[] parts;

    /**
     * Each part is one word group of the command text.
     */
    public FHP2Commands(String... parts) {
        this.parts = parts;
    }

    @Override
    public String getSignal() {
        // For example, ("set power", "-10") gives "set power -10".
        return String.join(" ", parts);
    }
}
