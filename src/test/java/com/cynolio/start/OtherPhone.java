package com.cynolio.start;

import static org.junit.Assert.assertTrue;

import com.cynolio.service.config.ServerUrls;
import com.google.gson.JsonObject;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Another person's phone in the job tests: a socket of its own to the stand-in, signed in (or up, when the mobile is
 * new) with the code of its SMS; each request waits for its reply.
 */
public final class OtherPhone extends WebSocketClient {
    private final BlockingQueue<String> frames = new LinkedBlockingQueue<>();
    private int tag;
    public long uid;

    private OtherPhone() {
        super(URI.create(ServerUrls.getSocketUrl()));
    }

    @Override public void onOpen(ServerHandshake handshake) { }
    @Override public void onMessage(String frame) { frames.add(frame); }
    @Override public void onClose(int code, String reason, boolean remote) { }
    @Override public void onError(Exception ex) { }

    public static OtherPhone of(String mobile, String nick) throws Exception {
        OtherPhone phone = new OtherPhone();
        assertTrue(phone.connectBlocking());
        phone.send("CONNECT\naccept-version:1.2\nhost:127.0.0.1\n\n\0");
        phone.frames.poll(5, TimeUnit.SECONDS);
        String sent = phone.ask("/auth/send/verifyCode", "{\"mobile\":\"+86-" + mobile + "\",\"type\":\"REG\"}");
        String login = "\"account\":\"+86-" + mobile + "\",\"accountType\":\"MOBILE\",\"deviceId\":\"other-phone\","
                + "\"verifyCode\":{\"key\":\"" + field(sent, "key") + "\",\"code\":\"" + StandIn.smsCode(mobile) + "\"}";
        String reply = sent.contains("\"reg\":true")
                ? phone.ask("/auth/login", "{" + login + "}")
                : phone.ask("/auth/register", "{" + login + ",\"userInfo\":{\"nick\":\"" + nick + "\"}}");
        phone.uid = Long.parseLong(field(reply, "uid"));
        return phone;
    }

    /** Sends the request and waits for its reply, which must be a success. */
    public String ask(String destination, String body) throws Exception {
        String t = "t" + ++tag;
        send("SEND\ndestination:" + destination + "\ntag:" + t + "\n\n" + body + "\0");
        for (String frame = frames.poll(5, TimeUnit.SECONDS); frame != null; frame = frames.poll(5, TimeUnit.SECONDS)) {
            if (frame.contains("\ntag:" + t + "\n")) {
                assertTrue(frame, frame.contains("\"code\":200"));
                return frame;
            }
        }
        throw new AssertionError("no reply to " + destination);
    }

    /** Sends a text to a 1:1 chat; returns its uuid. */
    public String say(long to, String text) throws Exception {
        JsonObject message = new JsonObject();
        message.addProperty("msgType", "TEXT");
        message.addProperty("content", text);
        return send(to, message);
    }

    /** Sends a message (msgType, content, attach) to a 1:1 chat; returns its uuid. */
    public String send(long to, JsonObject message) throws Exception {
        String uuid = UUID.randomUUID().toString();
        message.addProperty("sessionId", to);
        message.addProperty("uuid", uuid);
        ask("/msg/send/c2c", message.toString());
        return uuid;
    }

    public static String field(String frame, String name) {
        Matcher m = Pattern.compile("\"" + name + "\":\"?([^\",}]+)").matcher(frame);
        assertTrue(name + " in " + frame, m.find());
        return m.group(1);
    }
}
