/*
 * Parses one server text line by its prefix into a reply object. Only the "xpon info:" and "pon
 * id:" prefixes are known; any other line gives null.
 */
package com.dalrevex.sdk.netty;

import com.dalrevex.sdk.pojo.onutest.XPonInfo;
import com.dalrevex.sdk.service.replys.IReply;
import com.dalrevex.sdk.service.replys.cmd.GetPonIdReply;
import com.dalrevex.sdk.service.replys.news.NewGetXPonInfoReply;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 把服务器返回的一行变为回复对象，如 "xpon info:已注册"、"pon id:1,2"
 */
public class ResponseManager {

    /**
     * @return 回复对象；不认识的行返回 null
     */
    public IReply putData(String line) {
        if (line.startsWith("xpon info:")) {
            return new NewGetXPonInfoReply(new XPonInfo(line.substring("xpon info:".length())));
        }
        if (line.startsWith("pon id:")) {
            String ids = line.substring("pon id:".length());
            // "pon id:1,2" gives ["1", "2"]. The empty check matters because "".split(",") yields
            // one empty string, not an empty list.
            return new GetPonIdReply(ids.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(ids.split(","))));
        }
        return null;
    }
}
