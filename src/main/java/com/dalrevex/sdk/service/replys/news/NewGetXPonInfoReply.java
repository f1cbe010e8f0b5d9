/*
 * Reply that carries one XPonInfo given at construction and returns that same instance from
 * getxPonInfo. Unlike BlueReplyBase, it keeps no frame bytes.
 */
package com.dalrevex.sdk.service.replys.news;

import com.dalrevex.sdk.pojo.onutest.XPonInfo;
import com.dalrevex.sdk.service.replys.IReply;

public class NewGetXPonInfoReply implements IReply {
    private final XPonInfo xPonInfo;

    public NewGetXPonInfoReply(XPonInfo xPonInfo) {
        this.xPonInfo = xPonInfo;
    }

    public XPonInfo getxPonInfo() {
        return xPonInfo;
    }
}
