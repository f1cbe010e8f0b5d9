/*
 * Fetches the PON ID list from the service through two chained requests and hands it to a caller's
 * Handler. The constructor registers an internal Handler with ServiceEngine. getEponLLid stores
 * the caller's Handler and sends an xPON info request; the reply to that triggers a PON ID
 * request, and the PON ID reply is posted to the caller as message 1 with the list as its obj.
 * getEponLLid must run before a PON ID reply arrives, because that reply is delivered through the
 * stored caller Handler.
 */
package com.brarero.fhp2.operation;

import android.os.Handler;
import android.os.Message;

import com.dalrevex.sdk.OnuEverionment;
import com.dalrevex.sdk.operation.BaseOperation;
import com.dalrevex.sdk.pojo.onutest.XPonInfo;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.GetPonIdReply;
import com.dalrevex.sdk.service.replys.news.NewGetXPonInfoReply;
import com.dalrevex.sdk.service.signal.GetPonIdSignal;
import com.dalrevex.sdk.service.signal.cmd.GetXPonInfoSignal;

import java.util.List;

public class GetEponLLidOperation extends BaseOperation {
    private Handler uiHandler;
    private int ponType;
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs this operation, which must have one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof NewGetXPonInfoReply) {
                NewGetXPonInfoReply xPonReply = (NewGetXPonInfoReply) msg.obj;
                XPonInfo xPonInfo = xPonReply.getxPonInfo();
                // Without xPON info the chain stops here and the caller receives no message.
                if (xPonInfo == null) {
                    return;
                }
                String status = xPonInfo.getConnectType();
                if ("操作状态".equals(status)) {
                } else if ("已注册".equals(status)) {
                }
                // The PON ID request is sent whenever info is present, whatever its connect type.
                ServiceEngine.getServiceEngine().sendDataToService(new GetPonIdSignal());
            } else if (msg.obj instanceof GetPonIdReply) {
                GetPonIdReply reply = (GetPonIdReply) msg.obj;
                if (OnuEverionment.ponType == 2) {
                    // The cast to List is checked at runtime, but the element type is not; a
                    // non-string element only fails when the receiver reads it.
                    List<String> lList = (List<String>) reply.getObject();
                    uiHandler.obtainMessage(1, lList).sendToTarget();
                } else {
                    List<String> lList = (List<String>) reply.getObject();
                    uiHandler.obtainMessage(1, lList).sendToTarget();
                }
            }
        }
    };

    public void getEponLLid(int ponType, Handler showHandler) {
        this.ponType = ponType;
        uiHandler = showHandler;
        ServiceEngine.getServiceEngine().sendDataToService(new GetXPonInfoSignal());
    }

    public GetEponLLidOperation() {
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    /**
     * 此操作不再使用时，必须调用此方法释放相关资源
     */
    @Override
    public void close() {
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    /**
     * 重新添加消息接受句柄
     */
    public void addHandler() {
        // The constructor already registers once, so call this only after removeHandler or close
        // to receive replies again.
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    /**
     * 移除此处接受到服务返回数据的句柄,所有网络操作必须在此之间完成，否则无法正确接收到服务返回数据
     */
    public void removeHandler() {
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }
}
