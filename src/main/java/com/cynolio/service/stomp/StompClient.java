/*
 * Holds one WebSocket at a time and runs a STOMP session over it. connect opens the socket, and
 * the listener sends CONNECT once the socket is open. The CONNECTED frame resets the subscription
 * ids, subscribes to the reply queue and marks the client connected. MESSAGE frames go out on
 * observeMessages and state changes on observeStatus. close(), the listener's onClosed and its
 * onFailure all go through onClosed, which clears the socket and, while open() is in force,
 * schedules a new connect after a fixed delay. Every read or write of socket happens inside a
 * synchronized method.
 */
package com.cynolio.service.stomp;

import com.cynolio.service.stomp.message.ServerResult;
import com.cynolio.service.stomp.message.StompMessage;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * STOMP 1.2 over an OkHttp WebSocket. After CONNECTED it subscribes once to the reply queue, where
 * the server sends both the replies (with the request's tag) and the notifications.
 */
public class StompClient {
    public static final String REPLY_QUEUE = "/user/queue/reply";
    /** open() 之后, 断线后重连的间隔 */
    private static final long RECONNECT_MILLIS = 3000;

    private final String url;
    /**
     * Serialized because events come from OkHttp's threads, the reconnect timer and callers of
     * close; as PublishSubjects they replay nothing to late subscribers.
     */
    private final Subject<ServerResult> status = PublishSubject.<ServerResult>create().toSerialized();
    private final Subject<StompMessage> messages = PublishSubject.<StompMessage>create().toSerialized();
    /**
     * Both timeouts take effect only when http is first built; changing them later does not affect
     * the client already built.
     */
    private int connectTimeout = 10000;
    private int readTimeout = 10000;
    private OkHttpClient http;
    private WebSocket socket;
    /**
     * Set true only on CONNECTED and false in onClosed; volatile so isConnected can read it
     * without the lock.
     */
    private volatile boolean connected;
    /**
     * True from open() until close(); onClosed schedules a reconnect only while it holds.
     */
    private volatile boolean opened;
    /**
     * Source of SUBSCRIBE ids; reset to 0 on each CONNECTED, so the reply queue is sub-0 in every
     * session.
     */
    private int subscriptions;

    public StompClient(String url) {
        this.url = url;
    }

    public StompClient setConnectTimeout(int millis) {
        connectTimeout = millis;
        return this;
    }

    public StompClient setReadTimeout(int millis) {
        readTimeout = millis;
        return this;
    }

    /** 保持连接: 连上, 断线后自动重连, 直到 close() */
    public void open() {
        // Set before connect so that a failure arriving during the first attempt already leads to
        // a reconnect.
        opened = true;
        connect();
    }

    public synchronized void connect() {
        // A live or pending socket makes this a no-op, so repeated calls, or a reconnect timer
        // firing after a manual connect, never open a second socket.
        if (socket != null) {
            return;
        }
        // Built once and reused for every reconnect.
        if (http == null) {
            http = new OkHttpClient.Builder()
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .build();
        }
        // Returns at once; the handshake goes on in OkHttp and reports back through Listener.
        socket = http.newWebSocket(new Request.Builder().url(url).build(), new Listener());
    }

    public synchronized void close() {
        opened = false;
        if (socket != null) {
            // DISCONNECT is queued first, and close(1000) follows it as a normal closure.
            socket.send(new StompMessage(StompMessage.DISCONNECT, null, null).compile());
            socket.close(1000, null);
            // closed at once, so a request sent before the server's close frame comes back opens a new socket
            onClosed(socket, null);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public Observable<ServerResult> observeStatus() {
        return status;
    }

    /** 收到的每一个 MESSAGE 帧 */
    public Observable<StompMessage> observeMessages() {
        return messages;
    }

    /** 发送一个请求; 服务端的回复带同样的 tag */
    public synchronized boolean send(String destination, String tag, String body) {
        // LinkedHashMap keeps the header order: destination, then tag, then content-type.
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("destination", destination);
        if (tag != null) {
            headers.put("tag", tag);
        }
        headers.put("content-type", "application/json;charset=UTF-8");
        // Returns false with no socket, or when OkHttp refuses the frame, for instance once
        // closing has begun; nothing is retried.
        return socket != null && socket.send(new StompMessage(StompMessage.SEND, headers, body).compile());
    }

    public synchronized void subscribe(String destination) {
        Map<String, String> headers = new LinkedHashMap<>();
        // Ids run sub-0, sub-1 and so on, and the counter advances even when no socket is there to
        // take the frame.
        headers.put("id", "sub-" + subscriptions++);
        headers.put("destination", destination);
        if (socket != null) {
            socket.send(new StompMessage(StompMessage.SUBSCRIBE, headers, null).compile());
        }
    }

    private synchronized void onClosed(WebSocket webSocket, String reason) {
        // A callback from an older socket, such as the server's close of one that close() already
        // dropped, is ignored, so it cannot clear a newer socket or schedule a second reconnect.
        if (webSocket != socket) {
            return;
        }
        socket = null;
        connected = false;
        // reason is null after close(), the server's reason text after a normal close, and the
        // exception's string form after a failure.
        status.onNext(new ServerResult(ServerResult.Status.CLOSED, reason));
        if (opened) {
            // The timer runs on RxJava's computation scheduler, and opened is checked again when
            // it fires because close() may have run during the wait.
            Completable.timer(RECONNECT_MILLIS, TimeUnit.MILLISECONDS).subscribe(() -> {
                if (opened) {
                    connect();
                }
            });
        }
    }

    private class Listener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            // The host header comes from the URL actually requested.
            HttpUrl httpUrl = response.request().url();
            Map<String, String> headers = new LinkedHashMap<>();
            headers.put("accept-version", "1.2");
            headers.put("host", httpUrl.host());
            // 0,0 offers and asks for no heart-beats in either direction.
            headers.put("heart-beat", "0,0");
            webSocket.send(new StompMessage(StompMessage.CONNECT, headers, null).compile());
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            // from returns null for a heart-beat made only of newlines, and that is skipped here.
            StompMessage frame = StompMessage.from(text);
            if (frame == null) {
                return;
            }
            if (StompMessage.CONNECTED.equals(frame.getCommand())) {
                // Subscription ids only have to be unique within one connection, so each session
                // starts again from 0.
                subscriptions = 0;
                subscribe(REPLY_QUEUE);
                // Set after the SUBSCRIBE is queued, so any request sent after OPENED follows that
                // SUBSCRIBE on the same socket.
                connected = true;
                status.onNext(new ServerResult(ServerResult.Status.OPENED, null));
            } else if (StompMessage.MESSAGE.equals(frame.getCommand())) {
                // Replies and notifications both reach subscribers here unfiltered.
                messages.onNext(frame);
            } else if ("ERROR".equals(frame.getCommand())) {
                // An ERROR frame is only reported; nothing here closes the socket.
                status.onNext(new ServerResult(ServerResult.Status.ERROR, frame.findHeader("message")));
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Answers the server's close frame so that OkHttp can finish the closing handshake and
            // then call onClosed.
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            StompClient.this.onClosed(webSocket, reason);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            // A failure, including a failed handshake, takes the same path as a close, so it too
            // leads to a reconnect while opened.
            StompClient.this.onClosed(webSocket, String.valueOf(t));
        }
    }
}
