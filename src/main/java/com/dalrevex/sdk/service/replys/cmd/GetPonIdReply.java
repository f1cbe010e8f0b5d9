/*
 * Wraps a list of PON ID strings and returns that same list from getObject, typed as Object, so
 * callers must cast it back.
 */
package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.service.replys.IReply;

import java.util.List;

public class GetPonIdReply implements IReply {
    private final List<String> ponIds;

    public GetPonIdReply(List<String> ponIds) {
        this.ponIds = ponIds;
    }

    public Object getObject() {
        return ponIds;
    }
}
