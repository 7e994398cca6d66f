/*
 * Drives a fresh Chat directly, with no sockets, since JUnit 4 builds a new instance per test;
 * that is why mobiles and nicks can repeat across tests. Each call sends an encoded SEND frame
 * with a new tag and takes the first collected frame carrying that tag as the reply. Frames
 * without a tag count as pushes. Verification codes and keys are read back from the last matching
 * line Chat printed. Wallet tests serve Http on a free loopback port and post to it with
 * HttpClient and an E-UID header. They mark an order paid by setting its status field, since
 * nothing else pays it.
 */
package com.cynolio.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The stand-in backend's own rules, through its STOMP frames and its wallet's HTTP calls. */
public class ChatTest {

    private final ByteArrayOutputStream smsOut = new ByteArrayOutputStream();
    private final Chat chat = new Chat(new PrintStream(smsOut, true));
    private int tag;

    /**
     * Records frames instead of writing to a socket: send parses each text into frames kept in
     * arrival order, and close does nothing, unlike the peer StandInServer attaches, which closes
     * its WebSocket.
     */
    static class Peer implements Chat.Peer {
        final List<Stomp> frames = new ArrayList<>();
        long uid;
        String token;

        @Override
        public void send(String text) {
            frames.addAll(Stomp.parseAll(text));
        }

        @Override
        public void close() {
        }

        List<JsonObject> pushes(String destination) {
            List<JsonObject> list = new ArrayList<>();
            for (Stomp f : frames) {
                if (destination.equals(f.header("destination")) && f.header("tag") == null) {
                    list.add(JsonParser.parseString(f.body).getAsJsonObject());
                }
            }
            return list;
        }
    }

    private Peer connect() {
        Peer p = new Peer();
        chat.open(p);
        chat.onText(p, "CONNECT\naccept-version:1.2\nheart-beat:0,0\n\n\0");
        chat.onText(p, "SUBSCRIBE\nid:sub-0\ndestination:/user/queue/reply\n\n\0");
        return p;
    }

    private JsonObject call(Peer p, String destination, String body) {
        String t = "t" + ++tag;
        chat.onText(p, new Stomp("SEND", body, "destination", destination, "tag", t).encode());
        for (Stomp f : p.frames) {
            if (t.equals(f.header("tag"))) {
                assertEquals(destination, f.header("destination"));
                return JsonParser.parseString(f.body).getAsJsonObject();
            }
        }
        throw new AssertionError("no reply to " + destination);
    }

    /** The code and key the last SMS line carried, as a phone would show them. */
    private String[] lastSms() {
        Matcher m = Pattern.compile("code (\\d{4}) \\(key ([^,]+),").matcher(smsOut.toString());
        String[] last = null;
        while (m.find()) {
            last = new String[]{m.group(1), m.group(2)};
        }
        return last;
    }

    private JsonObject sendCode(Peer p, String mobile) {
        return call(p, "/auth/send/verifyCode", "{\"mobile\":\"" + mobile + "\",\"type\":\"REG\"}");
    }

    private Peer register(String mobile, String nick) {
        Peer p = connect();
        sendCode(p, mobile);
        String[] sms = lastSms();
        JsonObject data = call(p, "/auth/register", "{\"account\":\"" + mobile + "\",\"accountType\":\"MOBILE\",\"verifyCode\":{\"code\":\""
                + sms[0] + "\",\"key\":\"" + sms[1] + "\"},\"deviceId\":\"d-" + nick + "\",\"userInfo\":{\"nick\":\"" + nick + "\"}}")
                .getAsJsonObject("data");
        p.uid = data.getAsJsonObject("userInfo").get("uid").getAsLong();
        p.token = data.get("loginToken").getAsString();
        return p;
    }

    private static int code(JsonObject reply) {
        return reply.get("code").getAsInt();
    }

    private void befriend(Peer a, Peer b) {
        assertEquals(200, code(call(a, "/friend/add", "{\"fid\":" + b.uid + "}")));
    }

    private JsonObject text(Peer from, String path, long to, String content) {
        return call(from, path, "{\"sessionId\":" + to + ",\"msgType\":\"TEXT\",\"content\":\"" + content + "\",\"uuid\":\"" + content + "\"}");
    }

    @Test
    public void wrongCodesAndTokensAreRefused() {
        Peer p = connect();
        assertEquals(false, sendCode(p, "+86-13800000001").getAsJsonObject("data").get("reg").getAsBoolean());
        String[] sms = lastSms();
        String wrong = sms[0].equals("0000") ? "1111" : "0000";
        assertEquals(512, code(call(p, "/auth/check/verifyCode", "{\"mobile\":\"+86-13800000001\",\"key\":\"" + sms[1] + "\",\"code\":\"" + wrong + "\"}")));
        assertEquals(512, code(call(p, "/auth/register", "{\"account\":\"+86-13800000001\",\"verifyCode\":{\"code\":\"" + wrong
                + "\",\"key\":\"" + sms[1] + "\"},\"userInfo\":{\"nick\":\"x\"}}")));
        assertEquals(601, code(call(p, "/auth/login", "{\"account\":\"13800000001\",\"accountType\":\"MOBILE\"}")));
        assertEquals(200, code(call(p, "/auth/check/verifyCode", "{\"mobile\":\"+86-13800000001\",\"key\":\"" + sms[1] + "\",\"code\":\"" + sms[0] + "\"}")));

        Peer a = register("+86-13800000001", "ann");
        assertEquals(true, sendCode(p, "13800000001").getAsJsonObject("data").get("reg").getAsBoolean());
        assertEquals(512, code(call(p, "/auth/login", "{\"account\":\"13800000001\",\"accountType\":\"MOBILE\",\"verifyCode\":{\"code\":\""
                + wrong + "\",\"key\":\"" + lastSms()[1] + "\"}}")));
        assertEquals(603, code(call(p, "/auth/login", "{\"account\":" + a.uid + ",\"accountType\":\"UID\",\"loginToken\":\"nope\"}")));
        assertEquals(200, code(call(p, "/auth/login", "{\"account\":" + a.uid + ",\"accountType\":\"UID\",\"loginToken\":\"" + a.token + "\"}")));
        // The second login came from another device: the first socket is kicked.
        assertEquals(1, a.pushes("/notify/kick").size());
        assertEquals(401, code(call(a, "/user/get", "{\"uid\":" + a.uid + "}")));
    }

    @Test
    public void sequenceNumbersRunPerSession() {
        Peer a = register("13800000001", "ann"), b = register("13800000002", "bob");
        befriend(a, b);
        long first = text(a, "/msg/send/c2c", b.uid, "m1").getAsJsonObject("data").get("seq").getAsLong();
        long second = text(b, "/msg/send/c2c", a.uid, "m2").getAsJsonObject("data").get("seq").getAsLong();
        assertTrue(second > first);

        long t1 = call(a, "/team/create", "{\"name\":\"one\",\"members\":[" + b.uid + "]}").getAsJsonObject("data").getAsJsonObject("teamInfo").get("tid").getAsLong();
        long t2 = call(a, "/team/create", "{\"name\":\"two\",\"members\":[" + b.uid + "]}").getAsJsonObject("data").getAsJsonObject("teamInfo").get("tid").getAsLong();
        // Each team counts on its own, after its TEAM_CREATE notice.
        assertEquals(2, text(a, "/msg/send/team", t1, "x").getAsJsonObject("data").get("seq").getAsLong());
        assertEquals(3, text(b, "/msg/send/team", t1, "y").getAsJsonObject("data").get("seq").getAsLong());
        assertEquals(2, text(b, "/msg/send/team", t2, "z").getAsJsonObject("data").get("seq").getAsLong());
    }

    @Test
    public void messagesReachOnlyTheirReceiver() {
        Peer a = register("13800000001", "ann"), b = register("13800000002", "bob"), c = register("13800000003", "cy");
        assertEquals(909, code(text(a, "/msg/send/c2c", b.uid, "early")));
        // Bob asks for verification (own bit 0): Ann must apply, and Bob's accepting adds both.
        assertEquals(200, code(call(b, "/user/info/setBits", "{\"fid\":" + b.uid + ",\"bitPosMap\":{\"0\":true}}")));
        assertEquals(701, code(call(a, "/friend/add", "{\"fid\":" + b.uid + "}")));
        assertEquals(200, code(call(a, "/friend/apply", "{\"fid\":" + b.uid + ",\"msg\":\"hi\"}")));
        assertEquals("FRIEND_APPLY", b.pushes("/notify/msg/c2c").get(0).get("subMsgType").getAsString());
        assertEquals(200, code(call(b, "/friend/add", "{\"fid\":" + a.uid + ",\"withApply\":true}")));
        assertEquals("FRIEND_ADD", a.pushes("/notify/msg/c2c").get(0).get("subMsgType").getAsString());

        long seq = text(a, "/msg/send/c2c", b.uid, "hello").getAsJsonObject("data").get("seq").getAsLong();
        JsonObject got = b.pushes("/notify/msg/c2c").get(1);
        assertEquals("hello", got.get("content").getAsString());
        assertEquals(b.uid, got.get("sessionId").getAsLong());
        assertEquals(a.uid, got.get("from").getAsLong());
        assertEquals(1, a.pushes("/notify/msg/c2c").size());
        assertEquals(0, c.pushes("/notify/msg/c2c").size());

        // Offline: Bob's socket goes, a new one syncs from the last number it had.
        chat.closed(b);
        text(a, "/msg/send/secret/c2c", b.uid, "secret");
        text(a, "/msg/send/c2c", b.uid, "later");
        Peer b2 = connect();
        call(b2, "/auth/login", "{\"account\":" + b.uid + ",\"accountType\":\"UID\",\"loginToken\":\"" + b.token + "\"}");
        call(b2, "/sync", "{\"friendTs\":0,\"c2cSeq\":" + seq + ",\"secretC2cSeq\":0,\"teamTs\":0,\"teamSeqMap\":{},\"teamMemberTsMap\":{}}");
        JsonArray missed = b2.pushes("/notify/sync/msg/c2c").get(0).getAsJsonArray("c2cMsgList");
        assertEquals(1, missed.size());
        assertEquals("later", missed.get(0).getAsJsonObject().get("content").getAsString());
        assertEquals("secret", b2.pushes("/notify/sync/msg/secret/c2c").get(0).getAsJsonArray("secretC2cMsgList")
                .get(0).getAsJsonObject().get("content").getAsString());
        assertEquals(0, c.pushes("/notify/sync/msg/c2c").size());
    }

    @Test
    public void teamsServeOnlyTheirMembers() {
        Peer a = register("13800000001", "ann"), b = register("13800000002", "bob"), c = register("13800000003", "cy");
        long tid = call(a, "/team/create", "{\"name\":\"t\",\"members\":[" + b.uid + "]}").getAsJsonObject("data")
                .getAsJsonObject("teamInfo").get("tid").getAsLong();
        assertEquals("TEAM_CREATE", b.pushes("/notify/msg/team").get(0).get("subMsgType").getAsString());
        assertEquals(902, code(text(c, "/msg/send/team", tid, "in?")));
        assertEquals(902, code(call(c, "/team/club/list", "{\"tid\":" + tid + "}")));

        String qr = call(a, "/qr/get", "{\"type\":\"TEAM\",\"tid\":" + tid + "}").getAsJsonObject("data").get("qrCode").getAsString();
        assertEquals(200, code(call(c, "/team/joinQr", "{\"qrCode\":\"" + qr + "\"}")));
        assertEquals(200, code(text(c, "/msg/send/team", tid, "in")));
        assertEquals(803, code(call(c, "/team/member/delete", "{\"tid\":" + tid + ",\"members\":[" + b.uid + "]}")));
        assertEquals(806, code(call(a, "/team/member/leave", "{\"tid\":" + tid + "}")));

        assertEquals(200, code(call(a, "/team/member/delete", "{\"tid\":" + tid + ",\"members\":[" + b.uid + "]}")));
        List<JsonObject> toBob = b.pushes("/notify/msg/team");
        assertEquals("TEAM_MEMBER_KICK", toBob.get(toBob.size() - 1).get("subMsgType").getAsString());
        assertEquals(902, code(text(b, "/msg/send/team", tid, "still?")));
        int before = toBob.size();
        text(a, "/msg/send/team", tid, "after");
        assertEquals(before, b.pushes("/notify/msg/team").size());
    }

    /** A wallet call of the user, as the app signs it (E-UID); the reply's yeepay part. */
    private static JsonObject wallet(HttpServer http, Peer p, String path, String body) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + http.getAddress().getPort() + "/trade/api/yeepay" + path))
                .header("E-UID", String.valueOf(p.uid)).POST(HttpRequest.BodyPublishers.ofString(body)).build();
        String reply = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
        return JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data");
    }

    /** The wallet's HTTP side on a free port of this machine. */
    private static HttpServer serve(Http wallet) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", wallet);
        http.start();
        return http;
    }

    /** A new user with a session key and an open wallet account. */
    private Peer walletUser(HttpServer http, String mobile, String nick) throws Exception {
        Peer p = register(mobile, nick);
        call(p, "/auth/sessionKey", "{}");
        wallet(http, p, "/account/open", "{\"name\":\"n\",\"identityNo\":\"110101199001011234\"}");
        return p;
    }

    @Test
    public void aRedPacketIsOpenedOnlyOncePaidAndOncePerUser() throws Exception {
        Http wallet = new Http(chat);
        HttpServer http = serve(wallet);
        try {
            Peer a = walletUser(http, "13800000001", "ann"), b = walletUser(http, "13800000002", "bob"),
                    c = walletUser(http, "13800000003", "cy");
            String no = wallet(http, a, "/redpacket/normalsend", "{\"singleAmount\":\"1.50\",\"count\":2,\"name\":\"hi\"}")
                    .getAsJsonObject("yeepay").get("redPacketNo").getAsString();
            String packet = "{\"redPacketNo\":\"" + no + "\"}";
            assertEquals("NOT_FOUND", wallet(http, b, "/redpacket/grab", "{\"redPacketNo\":\"HO99\"}").getAsJsonObject("yeepay").get("code").getAsString());
            assertEquals("NOT_PAID", wallet(http, b, "/redpacket/open", packet).getAsJsonObject("yeepay").get("code").getAsString());

            // Paid by code here alone: the stand-in itself never takes a payment.
            wallet.orders.get(no).status = "SUCCESS";
            assertEquals("CAN_OPEN", wallet(http, b, "/redpacket/grab", packet).getAsJsonObject("yeepay").get("grabResult").getAsString());
            JsonObject opened = wallet(http, b, "/redpacket/open", packet).getAsJsonObject("yeepay");
            assertEquals("OK", opened.get("openResult").getAsString());
            assertEquals(1.5, opened.get("amount").getAsDouble(), 0);
            assertEquals("OPENED", wallet(http, b, "/redpacket/grab", packet).getAsJsonObject("yeepay").get("grabResult").getAsString());
            assertEquals("RECEIVED", wallet(http, b, "/redpacket/open", packet).getAsJsonObject("yeepay").get("openResult").getAsString());
            assertEquals("OK", wallet(http, c, "/redpacket/open", packet).getAsJsonObject("yeepay").get("openResult").getAsString());
            assertEquals("EMPTY", wallet(http, a, "/redpacket/grab", packet).getAsJsonObject("yeepay").get("grabResult").getAsString());
            assertEquals("1.50", wallet(http, b, "/account/query", "{}").getAsJsonObject("yeepay").get("balance").getAsString());

            JsonObject list = wallet(http, a, "/redpacket/listReceive", packet);
            assertEquals(2, list.getAsJsonObject("yeepay").get("receiveCount").getAsInt());
            assertEquals(3.0, list.getAsJsonObject("yeepay").get("receiveAmount").getAsDouble(), 0);
            assertEquals(c.uid, list.getAsJsonObject("yeepay").getAsJsonArray("receivedList").get(1).getAsJsonObject().get("uid").getAsLong());
            assertEquals("cy", list.getAsJsonArray("users").get(2).getAsJsonObject().get("nick").getAsString());
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void aTransferIsReceivedOnlyOncePaidAndOnlyByItsReceiver() throws Exception {
        Http wallet = new Http(chat);
        HttpServer http = serve(wallet);
        try {
            Peer a = walletUser(http, "13800000001", "ann"), b = walletUser(http, "13800000002", "bob");
            String no = wallet(http, a, "/transfer/init", "{\"amount\":\"5.00\",\"toUid\":\"" + b.uid + "\",\"note\":\"lunch\"}")
                    .get("requestNo").getAsString();
            String transfer = "{\"requestNo\":\"" + no + "\"}";
            assertEquals("NOT_PAID", wallet(http, a, "/transfer/query", transfer).getAsJsonObject("yeepay").get("code").getAsString());

            // Paid by code here alone: the stand-in itself never takes a payment.
            wallet.orders.get(no).status = "SUCCESS";
            assertEquals("WAITING_RECEPTION", wallet(http, a, "/transfer/query", transfer).getAsJsonObject("yeepay").get("tradeStatus").getAsString());
            assertEquals("NOT_PAID", wallet(http, a, "/transfer/receive", transfer).getAsJsonObject("yeepay").get("code").getAsString());
            JsonObject received = wallet(http, b, "/transfer/receive", transfer).getAsJsonObject("yeepay");
            assertEquals("SUCCESS", received.get("tradeStatus").getAsString());
            JsonObject queried = wallet(http, a, "/transfer/query", transfer).getAsJsonObject("yeepay");
            assertEquals("SUCCESS", queried.get("tradeStatus").getAsString());
            assertEquals(received.get("receivedTime").getAsString(), queried.get("receiveTime").getAsString());
            assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(wallet.orders.get(no).ctime)),
                    queried.get("transferTime").getAsString());
            wallet(http, b, "/transfer/receive", transfer);
            assertEquals("5.00", wallet(http, b, "/account/query", "{}").getAsJsonObject("yeepay").get("balance").getAsString());
        } finally {
            http.stop(0);
        }
    }
}
