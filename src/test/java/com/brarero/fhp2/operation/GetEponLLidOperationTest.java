package com.brarero.fhp2.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brarero.fhp2.Host;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.GetPonIdReply;
import com.dalrevex.sdk.service.replys.news.NewGetXPonInfoReply;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class GetEponLLidOperationTest extends Host {
    private final List<Message> results = new CopyOnWriteArrayList<>();
    private final List<Object> replies = new CopyOnWriteArrayList<>();

    @Test
    public void ponIdsReachTheCallerAndEveryAddedHandlerUntilClosed() {
        Handler caller = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                results.add(Message.obtain(msg));
            }
        };
        Handler added = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.obj instanceof NewGetXPonInfoReply || msg.obj instanceof GetPonIdReply) {
                    replies.add(msg.obj);
                }
            }
        };
        ServiceEngine.getServiceEngine().addHandler(added);
        GetEponLLidOperation operation = new GetEponLLidOperation();
        operation.getEponLLid(1, caller);
        waitFor(() -> !results.isEmpty());
        assertEquals(1, results.get(0).what);
        assertEquals(Arrays.asList("1", "2"), results.get(0).obj);
        assertTrue(replies.get(0) instanceof NewGetXPonInfoReply);
        waitFor(() -> replies.size() == 2);
        assertTrue(replies.get(1) instanceof GetPonIdReply);

        operation.close();
        ServiceEngine.getServiceEngine().removeHandler(added);
        operation.getEponLLid(1, caller);
        idle(1000);
        assertEquals(1, results.size());
        assertEquals(2, replies.size());
    }
}
