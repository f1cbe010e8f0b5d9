/*
 * Tests the PON id lookup and the socket link beneath it. The first test checks that one lookup
 * delivers what 1 with the ids "1" and "2" to the caller's handler. It also checks that a handler
 * added to the service engine sees the xpon info reply and then the pon id reply, and that after
 * close nothing more reaches either. The second test points SocketManager at loopback ports. A
 * refused connection must post no success, cancel and start must reopen the link, both signals
 * must reach the server as plain command text, and the client must reconnect after an orderly
 * close and after a reset.
 */
package com.brarero.fhp2.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brarero.fhp2.Host;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.GetPonIdReply;
import com.dalrevex.sdk.service.replys.news.NewGetXPonInfoReply;
import com.dalrevex.sdk.service.servicesend.ConnectSuccessSendMsg;
import com.dalrevex.sdk.service.signal.GetPonIdSignal;
import com.dalrevex.sdk.service.signal.cmd.GetXPonInfoSignal;
import com.dalrevex.sdk.socket.SocketClient2;
import com.dalrevex.sdk.socket.SocketManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class GetEponLLidOperationTest extends Host {
    /**
     * Filled from handler callbacks and read by the waitFor conditions.
     */
    private final List<Message> results = new CopyOnWriteArrayList<>();
    private final List<Object> replies = new CopyOnWriteArrayList<>();

    @Test
    public void ponIdsReachTheCallerAndEveryAddedHandlerUntilClosed() {
        Handler caller = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain copies the message because Android recycles the original once
                // handleMessage returns.
                results.add(Message.obtain(msg));
            }
        };
        Handler added = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only the two reply types are kept, so other traffic on the engine does not shift
                // the indexes checked below.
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

        // After close, the second lookup must produce nothing: idle gives it a second, and the
        // counts must stay at one result and two replies.
        operation.close();
        ServiceEngine.getServiceEngine().removeHandler(added);
        operation.getEponLLid(1, caller);
        idle(1000);
        assertEquals(1, results.size());
        assertEquals(2, replies.size());
    }

    @Test
    public void theOnuLinkEndsWithItsServerAndStartsAgain() throws Exception {
        List<Object> messages = new CopyOnWriteArrayList<>();
        Handler observer = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.obj);
            }
        };
        ServiceEngine.getServiceEngine().addHandler(observer);
        SocketManager manager = SocketManager.getInstance();
        // Reflection reads the manager's private service handler so the manager can be
        // re-initialised below with that same handler.
        Field serviceHandler = SocketManager.class.getDeclaredField("mServiceHandler");
        serviceHandler.setAccessible(true);
        Handler service = (Handler) serviceHandler.get(manager);
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(5000);
            int unreachable;
            // Opening and closing a server socket yields a loopback port with no listener, so the
            // first connect is refused.
            try (ServerSocket gone = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
                unreachable = gone.getLocalPort();
            }
            manager.cancel();
            manager.init("127.0.0.1", unreachable, service).start();
            // Gives the refused attempt 200 ms before asserting that no success message was
            // posted.
            idle(200);
            assertFalse(messages.stream().anyMatch(m -> m instanceof ConnectSuccessSendMsg));

            manager.init("127.0.0.1", server.getLocalPort(), service).start();
            server.accept();
            // Cancel followed by start on the same manager must open a new connection to the same
            // server, accepted on the next line.
            manager.cancel();
            manager.start();
            Socket restarted = server.accept();
            restarted.setSoTimeout(5000);
            manager.sendData(new GetXPonInfoSignal());
            manager.sendData(new GetPonIdSignal());
            // The two signals are expected back to back as their command text with no separator,
            // so exactly that many bytes (23) are read.
            byte[] sent = new byte["get xpon infoget pon id".length()];
            new DataInputStream(restarted.getInputStream()).readFully(sent);
            assertEquals("get xpon infoget pon id", new String(sent));

            // After an orderly close the manager is started again and must connect anew.
            restarted.close();
            Thread.sleep(500);
            manager.start();
            Socket reset = server.accept();
            // SO_LINGER with a zero timeout makes close send a reset instead of a normal end, so
            // the next start follows a link that ended with a reset.
            reset.setSoLinger(true, 0);
            reset.close();
            Thread.sleep(500);
            manager.start();
            server.accept();

            // The second client class is only checked to end its thread within five seconds once
            // the server closes its connection.
            SocketClient2 client2 = new SocketClient2("127.0.0.1", server.getLocalPort());
            client2.start();
            server.accept().close();
            client2.join(5000);
            assertFalse(client2.isAlive());
        } finally {
            manager.cancel();
            manager.init(System.getProperty("onu.host", "127.0.0.1"), Integer.getInteger("onu.port", 8023), service).start();
            ServiceEngine.getServiceEngine().removeHandler(observer);
        }
    }
}
