/*
 * Holds the reason passed to the constructor, and toString renders it as FailReply{reason}. The
 * data field stays null unless paseData runs.
 */
package com.dalrevex.sdk.service.replys.blue;

/**
 * 解析失败
 */
public class FailReply extends BlueReplyBase {
    public String reason;

    public FailReply(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "FailReply{" + reason + "}";
    }
}
