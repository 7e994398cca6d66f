/*
 * Runs a JDK HttpServer and a Java-WebSocket server on free loopback ports behind one ServerSocket
 * on the chosen port. Each accepted socket gets a thread that reads its request head (up to 65536
 * chars, to the first blank line). An "upgrade: websocket" header line, in any case, sends it to
 * the WebSocket side and anything else to the HTTP side. The head is replayed there and bytes are
 * then copied both ways until a side closes. Each WebSocket connection carries a Chat.Peer
 * attachment that relays Chat's events and replies. The WebSocket server is awaited before the
 * front port binds.
 */
package com.cynolio.standin;

import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

/**
 * The stand-in backend for the app's own server, which can't be had: it runs on this machine only
 * (127.0.0.1) and speaks what the app speaks, STOMP 1.2 over WebSocket at /ws and plain HTTP, both
 * on one port. Start: java -jar stubs/server/target/stand-in-server.jar [port] (or -Dport=...);
 * the default port is 18080.
 */
public class StandInServer {

    private final ServerSocket front;
    private final HttpServer http;
    private final WebSocketServer ws;

    public StandInServer(int port, Chat chat) throws IOException, InterruptedException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", new Http(chat));
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        http.start();
        CountDownLatch started = new CountDownLatch(1);
        ws = new WebSocketServer(new InetSocketAddress(loopback, 0)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                conn.setAttachment(new Chat.Peer() {
                    @Override
                    public void send(String text) {
                        if (conn.isOpen()) {
                            conn.send(text);
                        }
                    }

                    @Override
                    public void close() {
                        conn.close();
                    }
                });
                chat.open(conn.getAttachment());
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                chat.closed(conn.getAttachment());
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                chat.onText(conn.getAttachment(), message);
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                ex.printStackTrace();
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        ws.setReuseAddr(true);
        ws.start();
        started.await();
        front = new ServerSocket();
        front.setReuseAddress(true);
        front.bind(new InetSocketAddress(loopback, port));
        Thread door = new Thread(this::acceptLoop, "front-door");
        door.setDaemon(true);
        door.start();
    }

    public int getPort() {
        return front.getLocalPort();
    }

    public void stop() throws IOException, InterruptedException {
        front.close();
        http.stop(0);
        ws.stop();
    }

    /**
     * One port for both: each connection's first request head says where it goes, a socket
     * upgrade to the WebSocket side, all else to the HTTP side (which closes after one request).
     */
    private void acceptLoop() {
        while (!front.isClosed()) {
            try {
                Socket s = front.accept();
                new Thread(() -> route(s), "route").start();
            } catch (IOException e) {
                if (!front.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void route(Socket s) {
        try (Socket client = s) {
            InputStream in = new BufferedInputStream(client.getInputStream());
            StringBuilder head = new StringBuilder();
            int c;
            while (head.length() < 65536 && !head.toString().endsWith("\r\n\r\n") && (c = in.read()) >= 0) {
                head.append((char) c);
            }
            boolean upgrade = head.toString().toLowerCase().matches("(?s).*\r\nupgrade:\\s*websocket.*");
            try (Socket inner = new Socket(InetAddress.getLoopbackAddress(), upgrade ? ws.getPort() : http.getAddress().getPort())) {
                OutputStream innerOut = inner.getOutputStream();
                innerOut.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
                Thread up = new Thread(() -> {
                    pump(in, innerOut);
                    try {
                        inner.shutdownOutput();
                    } catch (IOException ignored) {
                        // already closed
                    }
                }, "pump");
                up.setDaemon(true);
                up.start();
                pump(inner.getInputStream(), client.getOutputStream());
            }
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private static void pump(InputStream in, OutputStream out) {
        byte[] buf = new byte[16384];
        try {
            for (int n; (n = in.read(buf)) >= 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
            // one side closed
        }
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("port", "18080"));
        StandInServer server = new StandInServer(port, new Chat(System.out));
        System.out.println("Stand-in backend listening on http://127.0.0.1:" + server.getPort()
                + " (STOMP over WebSocket at ws://127.0.0.1:" + server.getPort() + "/ws)");
        Thread.currentThread().join();
    }
}
