/*
 * Marker interface with no methods, implemented by BlueReplyBase, GetPonIdReply and
 * NewGetXPonInfoReply.
 */
package com.dalrevex.sdk.service.replys;

public interface IReply {
}
