package com.dalrevex.sdk.service.replys.otdr;

import com.dalrevex.sdk.service.replys.blue.BlueReplyBase;

/**
 * Otdr 开关回复
 */
public class SetOtdrOnOffReply extends BlueReplyBase {
}
