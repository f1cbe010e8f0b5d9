/*
 * Holder for one connectType string that the constructor sets; there is no setter, so it cannot
 * change afterwards.
 */
package com.dalrevex.sdk.pojo.onutest;

public class XPonInfo {
    private String connectType;

    public XPonInfo(String connectType) {
        this.connectType = connectType;
    }

    public String getConnectType() {
        return connectType;
    }
}
