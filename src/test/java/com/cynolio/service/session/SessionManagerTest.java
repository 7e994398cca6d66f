/*
 * Runs SessionManager, as ServiceManager.init creates it, against a java_websocket server on a
 * loopback port. The server speaks a small part of STOMP: it answers CONNECT, stalls on
 * DISCONNECT, records every SEND, and replies with a MESSAGE that carries the request's tag header
 * so the client can match the reply to its request. Each test drives requests through LiveData
 * results and polls them while running the main looper. Together the tests cover queueing before
 * the connection and before login, timeouts, failure of pending requests when the socket closes,
 * reconnecting after logout, and storing a pushed chat message.
 */
package com.cynolio.service.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.cynolio.base.AppContextHolder;
import com.cynolio.service.entity.ContactInfo;
import com.cynolio.service.entity.LoginSession;
import com.cynolio.service.model.QrCodeType;
import com.cynolio.service.model.SmsScene;
import com.cynolio.service.response.ErrorCode;
import com.cynolio.service.response.Result;
import com.cynolio.service.stomp.login.LoginType;
import com.cynolio.service.stomp.message.StompMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * SessionManager as ServiceManager starts it, against a STOMP server in the test that answers by
 * the request's tag (or, for /qr/get, never answers).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionManagerTest {
    /**
     * SEND frames appended by the server thread; the copy-on-write list lets sentTo iterate over a
     * snapshot while that thread keeps adding.
     */
    private final List<StompMessage> sent = new CopyOnWriteArrayList<>();
    /**
     * Set on the server thread at CONNECT and read by the test thread to close or push on the
     * client's current connection, hence volatile.
     */
    private volatile WebSocket socket;
    private Server server;
    private SessionManager sessions;
    private String standIn;

    private class Server extends WebSocketServer {
        Server() {
            // Port 0 makes the server bind any free port; start() waits until getPort reports the
            // chosen one.
            super(new InetSocketAddress("127.0.0.1", 0));
        }

        @Override
        public void onMessage(WebSocket conn, String text) {
            StompMessage frame = StompMessage.from(text);
            if (StompMessage.CONNECT.equals(frame.getCommand())) {
                socket = conn;
                // The heart-beat of 0,0 turns heartbeats off, so idle periods in a test never
                // produce heartbeat traffic.
                conn.send("CONNECTED\nversion:1.2\nheart-beat:0,0\n\n\0");
            } else if (StompMessage.DISCONNECT.equals(frame.getCommand())) {
                // a busy server: the close frame that follows is answered late
                try {
                    // This blocks the server's thread for 500 ms, so the closing of the old
                    // connection is handled late; aCodeAskedRightAfterLogoutGoesOutOnANewSocket
                    // depends on this delay.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            } else if (StompMessage.SEND.equals(frame.getCommand())) {
                sent.add(frame);
                JsonObject data = new JsonObject();
                if ("/auth/login".equals(frame.getDestination())) {
                    data = JsonParser.parseString("{\"time\":1,\"loginToken\":\"t\",\"userInfo\":{\"uid\":42,\"nick\":\"n\"}}").getAsJsonObject();
                } else if ("/auth/send/verifyCode".equals(frame.getDestination())) {
                    data.addProperty("key", "k1");
                    data.addProperty("reg", true);
                } else if ("/qr/get".equals(frame.getDestination())) {
                    // No reply is ever sent for /qr/get, so such a request can only end by timeout
                    // or by a closed socket.
                    return;
                }
                // Any other destination gets a reply with code 200 and an empty data object, e.g.
                // {"code":200,"msg":null,"data":{}}.
                reply(conn, frame.getDestination(), frame.findHeader("tag"), "{\"code\":200,\"msg\":null,\"data\":" + data + "}");
            }
        }

        void reply(WebSocket conn, String destination, String tag, String body) {
            // The tag line is left out when the tag is null, as it is for server pushes; the frame
            // ends with the NUL terminator that STOMP requires.
            conn.send("MESSAGE\ndestination:" + destination + "\nsubscription:sub-0\nmessage-id:1\n"
                    + (tag != null ? "tag:" + tag + "\n" : "") + "\n" + body + "\0");
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }

        @Override
        public void onStart() {
        }
    }

    @Before
    public void start() throws Exception {
        server = new Server();
        server.start();
        // WebSocketServer.start binds the port on another thread, so the loop polls until the port
        // is known.
        while (server.getPort() <= 0) {
            Thread.sleep(10);
        }
        // Points the client at this server; the previous value is kept so stop() can restore or
        // clear it.
        standIn = System.setProperty("cynolio.server", "http://127.0.0.1:" + server.getPort());
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        AppContextHolder.setSessionId(0);
        PushServiceFactory.init(app);
        ServiceManager.init(app);
        sessions = ServiceManager.getInstance().getAuthManager();
    }

    @After
    public void stop() throws Exception {
        // Sessions are stopped before the property is restored and before the server stops.
        sessions.stop();
        if (standIn != null) {
            System.setProperty("cynolio.server", standIn);
        } else {
            System.clearProperty("cynolio.server");
        }
        server.stop(1000);
    }

    /** Runs the main looper until the value is set or the time is up. */
    private static <T> T await(LiveData<T> live, long millis) throws InterruptedException {
        // With millis 0 the loop normally never runs, so the current value is returned at once; on
        // timeout the result is null.
        long end = System.currentTimeMillis() + millis;
        while (live.getValue() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return live.getValue();
    }

    private boolean sentTo(String destination) {
        for (StompMessage m : sent) {
            if (destination.equals(m.getDestination())) {
                return true;
            }
        }
        return false;
    }

    private void login() throws InterruptedException {
        ContactInfo contact = new ContactInfo("13800000000");
        contact.setExtra(LoginType.MOBILE);
        // sendLogin takes a MutableLiveData, so the result from newLoginResult is cast to that
        // type.
        LiveData<Result<LoginSession>> login = sessions.newLoginResult();
        sessions.sendLogin((MutableLiveData<Result<LoginSession>>) login, contact, true);
        assertTrue(await(login, 5000).isSuccess());
        // Status 2 is the session state that a successful login leaves.
        assertEquals(2, await(sessions.getSessionState(), 1000).status);
    }

    @Test
    public void requestsWaitForTheSocketAndAuthenticatedOnesForLogin() throws Exception {
        MutableLiveData<Result<Pair<String, Boolean>>> code = new MutableLiveData<>();
        MutableLiveData<Result<String>> qr = new MutableLiveData<>();
        sessions.sendVerifyCode(code, "+86-13800000000", SmsScene.REG);
        // The code request is sent before login and is answered, while the QR request waits for
        // login: /qr/get must not be seen before login().
        sessions.sendQrCode(qr, QrCodeType.USER, 0);

        Result<Pair<String, Boolean>> reply = await(code, 5000);
        assertTrue(reply.isSuccess());
        assertEquals("k1", reply.getData().first);
        assertFalse(sentTo("/qr/get"));

        login();
        long end = System.currentTimeMillis() + 5000;
        // The QR request is sent after login without being called again, so the test polls the
        // recorded frames until it appears.
        while (!sentTo("/qr/get") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(sentTo("/qr/get"));
    }

    @Test
    public void anUnansweredRequestTimesOut() throws Exception {
        login();
        MutableLiveData<Result<String>> qr = new MutableLiveData<>();
        sessions.sendQrCode(qr, QrCodeType.USER, 0);
        // The wait allows the full timeout plus 5 s of slack, since /qr/get is never answered.
        Result<String> result = await(qr, SessionManager.TIMEOUT_MILLIS + 5000);
        assertEquals(ErrorCode.TIMEOUT.getCode(), result.getCode());
    }

    @Test
    public void pendingRequestsFailWhenTheSocketCloses() throws Exception {
        MutableLiveData<Result<Pair<String, Boolean>>> code = new MutableLiveData<>();
        // An unset MutableLiveData holds null.
        assertTrue(await(code, 0) == null);
        sessions.sendVerifyCode(code, "+86-13800000000", SmsScene.REG);
        // Awaiting the code reply ensures that the connection exists and that the socket field is
        // set before it is closed.
        await(code, 5000);
        MutableLiveData<Result<String>> qr = new MutableLiveData<>();
        sessions.sendQrCode(qr, QrCodeType.USER, 0);
        // Closing from the server side fails the pending, unanswered QR request with
        // NET_UNAVAILABLE.
        socket.close();
        assertEquals(ErrorCode.NET_UNAVAILABLE.getCode(), await(qr, 5000).getCode());
    }

    @Test
    public void aDroppedSocketFailsTheSentRequestAndLaterOnesStillTimeOut() throws Exception {
        login();
        MutableLiveData<Result<String>> sentBefore = new MutableLiveData<>();
        sessions.sendQrCode(sentBefore, QrCodeType.USER, 0);
        long end = System.currentTimeMillis() + 5000;
        while (!sentTo("/qr/get") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        socket.close();
        assertEquals(ErrorCode.NET_UNAVAILABLE.getCode(), await(sentBefore, 5000).getCode());

        // After the drop, logging in again reconnects; a request sent on the new socket is still
        // unanswered and must end by TIMEOUT, not NET_UNAVAILABLE.
        login();
        MutableLiveData<Result<String>> sentAfter = new MutableLiveData<>();
        sessions.sendQrCode(sentAfter, QrCodeType.USER, 0);
        assertEquals(ErrorCode.TIMEOUT.getCode(), await(sentAfter, SessionManager.TIMEOUT_MILLIS + 5000).getCode());
    }

    @Test
    public void aCodeAskedRightAfterLogoutGoesOutOnANewSocket() throws Exception {
        login();
        sessions.logout();
        shadowOf(Looper.getMainLooper()).idle();
        MutableLiveData<Result<Pair<String, Boolean>>> code = new MutableLiveData<>();
        // Sent right after logout, while the server is still stalled on DISCONNECT; success shows
        // the request went out on a fresh connection.
        sessions.sendVerifyCode(code, "+86-13800000000", SmsScene.REG);
        assertTrue(await(code, 5000).isSuccess());
    }

    @Test
    public void aLiveMessageIsStoredWithItsSession() throws Exception {
        login();
        // A push with no tag, on the c2c notify destination, as the server would send it unasked.
        server.reply(socket, "/notify/msg/c2c", null, "{\"uuid\":\"m1\",\"seq\":3,\"from\":7,\"fromNick\":\"x\","
                + "\"sessionType\":\"C\",\"sessionId\":7,\"msgType\":\"TEXT\",\"content\":\"hi\",\"ctime\":5}");
        long end = System.currentTimeMillis() + 5000;
        // The loop polls the recent-contact row because storage happens asynchronously; the
        // message row is checked after that.
        while (System.currentTimeMillis() < end
                && ServiceManager.getInstance().getDatabase().getRecentContactDao().findRecentContact(7, "C") == null) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(ServiceManager.getInstance().getDatabase().getMessageDao().getMessageByUuid(7, "C", "m1"));
        assertNotNull(ServiceManager.getInstance().getDatabase().getRecentContactDao().findRecentContact(7, "C"));
    }
}
