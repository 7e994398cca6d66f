/*
 * Answers the app's plain HTTP calls from memory. handle reads the whole body, then routes by path
 * to the wallet calls, feedback, phone binding, the update check, the payment page or, for any
 * other path, the object store. It does this while holding this object's lock, so the maps and the
 * shared counter change for one request at a time. Wallet calls first need the E-UID user signed
 * in through Chat; opening an account, the transfer limits and the bill need no opened account,
 * while every other wallet call does. Nothing in this class moves an order from INIT to SUCCESS,
 * so calls that need a paid order answer NOT_PAID unless other code sets the status. A Chat.Fail
 * thrown while handling becomes that code in the reply, any other runtime error becomes 414, and
 * the exchange is closed either way.
 */
package com.cynolio.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the stand-in backend for the app's own server (it runs on this machine in place of that
 * server). The plain HTTP side: the wallet (a billing service, so a plain stand-in that keeps
 * accounts and answers unpaid to every payment), feedback, phone binding, the update check, a
 * small object store for uploads and downloads, and the page that payment links open.
 */
class Http implements HttpHandler {

    /** Transfer limits in fen: 20,000 yuan a time, 50,000 yuan a day. */
    static final long MAX_TRANSFER_EACH = 2_000_000L, MAX_TRANSFER_DAY = 5_000_000L;

    static final class Account {
        String walletUserNo, name, certificateNo, walletStatus = "ACTIVE";
        long balance;
        boolean tradePswdSet;
    }

    /** A charge, withdrawal, red packet or transfer: made INIT, and never paid here. */
    static final class Order {
        String no, tradeType, status = "INIT", name, note;
        long uid, toUid, amount, ctime, receiveTime;
        int count;
        boolean random;
        /** A red packet's shares taken: uid to fen, and uid to the time taken. */
        final Map<Long, Long> grabbed = new LinkedHashMap<>(), grabTimes = new HashMap<>();
    }

    private final Chat chat;
    private final Map<Long, Account> accounts = new HashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, byte[]> objects = new HashMap<>();
    private final Map<String, String> objectTypes = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private long nextNo = 1;

    Http(Chat chat) {
        this.chat = chat;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] in = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                if (path.startsWith("/trade/api/yeepay/")) {
                    yeepay(ex, path.substring("/trade/api/yeepay".length()), in);
                } else if (path.equals("/api/feedback")) {
                    feedback.add(form(in).get("content"));
                    json(ex, wrap(200, new JsonObject()));
                } else if (path.equals("/api/user/phone")) {
                    bindPhone(ex, form(in));
                } else if (path.equals("/_update_android")) {
                    // No newer build exists: version 0 is below every installed one.
                    json(ex, chat.obj("version", 0));
                } else if (path.startsWith("/pay/")) {
                    payPage(ex);
                } else {
                    objectStore(ex, path, in);
                }
            }
        } catch (RuntimeException e) {
            json(ex, wrap(e instanceof Chat.Fail ? ((Chat.Fail) e).code : 414, null));
        } finally {
            ex.close();
        }
    }

    private static JsonObject wrap(int code, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", "");
        o.add("data", data);
        return o;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // One request per connection, so a socket upgrade is never sent down a used HTTP connection.
        ex.getResponseHeaders().set("Connection", "close");
        boolean head = "HEAD".equals(ex.getRequestMethod());
        // -1: no body (0 would mean a chunked one).
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static void json(HttpExchange ex, JsonObject o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(byte[] in) {
        Map<String, String> map = new HashMap<>();
        for (String pair : new String(in, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private void bindPhone(HttpExchange ex, Map<String, String> form) throws IOException {
        json(ex, wrap(chat.useCode(form.get("phone"), form.get("sms_verify_code")) ? 200 : 512, new JsonObject()));
    }

    // ---- wallet --------------------------------------------------------------------------------

    private static String yuan(long fen) {
        return BigDecimal.valueOf(fen, 2).toPlainString();
    }

    private static long fen(String yuan) {
        long fen = new BigDecimal(yuan.trim()).movePointRight(2).longValueExact();
        if (fen <= 0) {
            throw new Chat.Fail(512);
        }
        return fen;
    }

    private static String day(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    private void yeepay(HttpExchange ex, String path, byte[] in) throws IOException {
        String uidHeader = ex.getRequestHeaders().getFirst("E-UID");
        long uid = uidHeader == null ? 0 : Long.parseLong(uidHeader.trim());
        // The checksum is not checked; the user named in E-UID must hold a session key.
        if (!chat.signedIn(uid)) {
            json(ex, wrap(401, null));
            return;
        }
        JsonObject b = in.length == 0 ? new JsonObject() : JsonParser.parseString(new String(in, StandardCharsets.UTF_8)).getAsJsonObject();
        String host = "http://" + ex.getRequestHeaders().getFirst("Host");
        Account account = accounts.get(uid);
        JsonObject root = new JsonObject();
        JsonObject y = new JsonObject();
        switch (path) {
            case "/account/open":
                if (account == null) {
                    String name = Chat.str(b, "name"), id = Chat.str(b, "identityNo");
                    // Only the form of the identity number is tested here (17 digits, then a digit
                    // or X) and that a name is given. Its check digit is not tested, nor is it
                    // matched against the name.
                    if (name == null || name.trim().isEmpty() || id == null || !id.matches("\\d{17}[\\dXx]")) {
                        y.addProperty("code", "MB02026");
                        y.addProperty("message", "identity check failed");
                        break;
                    }
                    account = new Account();
                    account.walletUserNo = "W" + uid;
                    account.name = name.trim();
                    account.certificateNo = id;
                    accounts.put(uid, account);
                }
                y.addProperty("walletUserNo", account.walletUserNo);
                break;
            case "/transfer/getTransferContext":
                root = limits(uid);
                y = null;
                break;
            case "/account/queryYeepayTrade":
                root = trades(uid, b);
                y = null;
                break;
            default:
                if (account == null) {
                    y.addProperty("code", "WT00001");
                    y.addProperty("message", "wallet not opened");
                } else {
                    walletCall(path, b, uid, account, host, root, y);
                }
        }
        if (y == null) {
            // These replies are read from the unwrapped root: the fields stand there, beside code.
            root.addProperty("code", 200);
            root.addProperty("msg", "");
            json(ex, root);
            return;
        }
        if (!y.has("code")) {
            y.addProperty("code", "OK");
        }
        root.add("yeepay", y);
        json(ex, wrap(200, root));
    }

    private void walletCall(String path, JsonObject b, long uid, Account account, String host, JsonObject root, JsonObject y) {
        String redirect = Chat.str(b, "redirectUrl");
        Order o;
        switch (path) {
            case "/account/query":
                y.addProperty("walletUserNo", account.walletUserNo);
                y.addProperty("walletStatus", account.walletStatus);
                y.addProperty("balance", yuan(account.balance));
                y.addProperty("tradePswdSet", account.tradePswdSet);
                y.addProperty("name", account.name);
                y.addProperty("certificateNo", account.certificateNo);
                return;
            case "/account/queryCard":
            case "/account/managePassword":
                y.addProperty("url", payUrl(host, path.substring(9), redirect));
                return;
            case "/charge/init":
            case "/withdraw/init":
                o = order(uid, path.startsWith("/charge") ? "CHARGE" : "WITHDRAW", fen(Chat.str(b, "amount")));
                if (o.tradeType.equals("WITHDRAW") && o.amount > account.balance) {
                    orders.remove(o.no);
                    fail(y, "BALANCE_NOT_ENOUGH", "balance not enough");
                    return;
                }
                root.addProperty("requestNo", o.no);
                y.addProperty("url", payUrl(host, o.no, redirect));
                return;
            case "/charge/query":
            case "/withdraw/query":
                o = own(uid, b, path.startsWith("/charge") ? "CHARGE" : "WITHDRAW", y);
                if (o != null) {
                    y.addProperty("businessNo", o.no);
                    y.addProperty(path.startsWith("/charge") ? "orderStatus" : "tradeStatus", o.status);
                    y.addProperty("ctime", o.ctime);
                }
                return;
            case "/redpacket/randomsend":
            case "/redpacket/normalsend":
            case "/redpacket/singlesend":
                int count = b.has("count") ? b.get("count").getAsInt() : 1;
                if (count <= 0) {
                    throw new Chat.Fail(512);
                }
                long amount = b.has("singleAmount") ? fen(Chat.str(b, "singleAmount")) * count : fen(Chat.str(b, "amount"));
                o = order(uid, "HONGBAO_SEND", amount);
                o.count = count;
                o.random = path.equals("/redpacket/randomsend");
                o.name = Chat.str(b, "name");
                y.addProperty("redPacketNo", o.no);
                y.addProperty("redirectUrl", payUrl(host, o.no, redirect));
                return;
            case "/redpacket/queryPayment":
                o = packet(b, y);
                if (o != null) {
                    y.addProperty("status", o.status);
                    y.addProperty("ctime", o.ctime);
                }
                return;
            case "/redpacket/grab":
                o = paidPacket(b, y);
                if (o != null) {
                    y.addProperty("grabResult", o.grabbed.containsKey(uid) ? "OPENED" : expired(o) ? "EXPIRE"
                            : o.grabbed.size() >= o.count ? "EMPTY" : "CAN_OPEN");
                }
                return;
            case "/redpacket/open":
                o = paidPacket(b, y);
                if (o != null) {
                    String result = o.grabbed.containsKey(uid) ? "RECEIVED" : expired(o) ? "EXPIRE"
                            : o.grabbed.size() >= o.count ? "NONE" : "OK";
                    if (result.equals("OK")) {
                        long share = share(o);
                        o.grabbed.put(uid, share);
                        o.grabTimes.put(uid, Chat.now());
                        account.balance += share;
                    }
                    if (o.grabbed.containsKey(uid)) {
                        y.addProperty("amount", Double.parseDouble(yuan(o.grabbed.get(uid))));
                    }
                    y.addProperty("openResult", result);
                }
                return;
            case "/redpacket/listReceive":
                o = paidPacket(b, y);
                if (o != null) {
                    y.addProperty("sendUserNo", "W" + o.uid);
                    y.addProperty("sendUid", o.uid);
                    y.addProperty("amount", Double.parseDouble(yuan(o.amount)));
                    y.addProperty("count", o.count);
                    y.addProperty("redPacketCreateTime", String.valueOf(o.ctime));
                    y.addProperty("redPacketExpireTime", String.valueOf(o.ctime + 24 * 3600_000L));
                    List<JsonObject> received = new ArrayList<>();
                    List<Chat.User> users = new ArrayList<>(List.of(chat.user(o.uid)));
                    for (Map.Entry<Long, Long> g : o.grabbed.entrySet()) {
                        received.add(chat.obj("uid", g.getKey(), "receiveUserNo", "W" + g.getKey(), "amount", Double.parseDouble(yuan(g.getValue())),
                                "receiveTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(o.grabTimes.get(g.getKey())))));
                        users.add(chat.user(g.getKey()));
                    }
                    y.addProperty("receiveAmount", Double.parseDouble(yuan(o.grabbed.values().stream().mapToLong(Long::longValue).sum())));
                    y.addProperty("receiveCount", o.grabbed.size());
                    y.add("receivedList", chat.gson.toJsonTree(received));
                    root.add("users", chat.gson.toJsonTree(users));
                }
                return;
            case "/transfer/init":
                long fen = fen(Chat.str(b, "amount"));
                JsonObject limits = limits(uid);
                if (fen > MAX_TRANSFER_EACH) {
                    throw new Chat.Fail(29998);
                }
                if (fen + limits.get("dailyTransferAlreadyInFen").getAsLong() > MAX_TRANSFER_DAY) {
                    throw new Chat.Fail(30013);
                }
                o = order(uid, "TRANSFER_SEND", fen);
                o.toUid = Long.parseLong(Chat.str(b, "toUid"));
                o.note = Chat.str(b, "note");
                root.addProperty("requestNo", o.no);
                y.addProperty("url", payUrl(host, o.no, redirect));
                return;
            case "/transfer/query":
            case "/transfer/receive":
                o = orders.get(Chat.str(b, "requestNo"));
                if (o == null || !o.tradeType.equals("TRANSFER_SEND") || (o.uid != uid && o.toUid != uid)) {
                    fail(y, "NOT_FOUND", "no such transfer");
                } else if (!"SUCCESS".equals(o.status) || (path.endsWith("receive") && o.toUid != uid)) {
                    fail(y, "NOT_PAID", "transfer not paid");
                } else {
                    if (path.endsWith("receive") && o.receiveTime == 0) {
                        o.receiveTime = Chat.now();
                        account.balance += o.amount;
                    }
                    y.addProperty("businessNo", o.no);
                    y.addProperty("tradeStatus", o.receiveTime == 0 ? "WAITING_RECEPTION" : "SUCCESS");
                    if (o.receiveTime != 0) {
                        // The receive reply names it receivedTime, the query receiveTime.
                        y.addProperty(path.endsWith("receive") ? "receivedTime" : "receiveTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(o.receiveTime)));
                    }
                    y.addProperty("ctime", o.ctime);
                    if (path.endsWith("query")) {
                        // when it was made, in the time format of the transfer message
                        y.addProperty("transferTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(o.ctime)));
                    }
                }
                return;
            default:
                fail(y, "UNSUPPORTED", "unknown wallet call " + path);
        }
    }

    private static void fail(JsonObject y, String code, String message) {
        y.addProperty("code", code);
        y.addProperty("message", message);
    }

    private Order order(long uid, String tradeType, long amount) {
        Order o = new Order();
        o.no = String.format("%s%08d", tradeType.substring(0, 2), nextNo++);
        o.uid = uid;
        o.tradeType = tradeType;
        o.amount = amount;
        o.ctime = Chat.now();
        orders.put(o.no, o);
        return o;
    }

    private Order own(long uid, JsonObject b, String tradeType, JsonObject y) {
        Order o = orders.get(Chat.str(b, "requestNo"));
        if (o == null || o.uid != uid || !o.tradeType.equals(tradeType)) {
            fail(y, "NOT_FOUND", "no such order");
            return null;
        }
        return o;
    }

    private Order packet(JsonObject b, JsonObject y) {
        Order o = orders.get(Chat.str(b, "redPacketNo"));
        if (o == null || !o.tradeType.equals("HONGBAO_SEND")) {
            fail(y, "NOT_FOUND", "no such red packet");
            return null;
        }
        return o;
    }

    /** The red packet asked for, once paid: unknown ones are not found, unpaid ones say so. */
    private Order paidPacket(JsonObject b, JsonObject y) {
        Order o = packet(b, y);
        if (o != null && !"SUCCESS".equals(o.status)) {
            fail(y, "NOT_PAID", "red packet not paid");
            return null;
        }
        return o;
    }

    private static boolean expired(Order o) {
        return Chat.now() > o.ctime + 24 * 3600_000L;
    }

    /** The next share in fen: even for a normal packet; for a random one, up to twice the mean of what is left, one fen each at least. */
    private static long share(Order o) {
        long left = o.amount - o.grabbed.values().stream().mapToLong(Long::longValue).sum();
        int shares = o.count - o.grabbed.size();
        if (!o.random) {
            return o.amount / o.count;
        }
        if (shares == 1) {
            return left;
        }
        return Math.min(left - (shares - 1), 1 + java.util.concurrent.ThreadLocalRandom.current().nextLong(Math.max(1, 2 * left / shares - 1)));
    }

    private JsonObject limits(long uid) {
        long today = 0;
        for (Order o : orders.values()) {
            if (o.uid == uid && o.tradeType.equals("TRANSFER_SEND") && "SUCCESS".equals(o.status) && day(o.ctime).equals(day(Chat.now()))) {
                today += o.amount;
            }
        }
        return chat.obj("maxTransferAmountEachTimeInFen", MAX_TRANSFER_EACH, "dailyTransferAlreadyInFen", today,
                "maxTransferAmountEveryDay", MAX_TRANSFER_DAY);
    }

    /** The bill: every paid order of this user in the time range, newest first, and sums by type. */
    private JsonObject trades(long uid, JsonObject b) {
        long min = Chat.optLong(b, "minTime"), max = b.has("maxTime") ? Chat.optLong(b, "maxTime") : Long.MAX_VALUE;
        List<JsonObject> list = new ArrayList<>();
        Map<String, Long> sums = new TreeMap<>();
        for (Order o : orders.values()) {
            if (o.uid == uid && "SUCCESS".equals(o.status) && o.ctime >= min && o.ctime <= max) {
                list.add(0, chat.obj("pk", Long.parseLong(o.no.substring(2)), "uid", uid, "tradeId", Long.parseLong(o.no.substring(2)),
                        "tradeType", o.tradeType, "amount", o.amount, "ctime", o.ctime, "notify", o.no));
                sums.merge(o.tradeType, o.amount, Long::sum);
            }
        }
        if ("asc".equals(Chat.str(b, "order"))) {
            java.util.Collections.reverse(list);
        }
        int offset = (int) Chat.optLong(b, "offset"), limit = b.has("limit") ? (int) Chat.optLong(b, "limit") : 10;
        List<JsonObject> page = list.subList(Math.min(offset, list.size()), Math.min(offset + limit, list.size()));
        List<JsonObject> sum = new ArrayList<>();
        sums.forEach((type, amount) -> sum.add(chat.obj("tradeType", type, "amount", amount)));
        return chat.obj("trades", page, "sum", sum);
    }

    private static String payUrl(String host, String what, String redirect) {
        return host + "/pay/" + what + (redirect == null ? "" : "?return=" + URLEncoder.encode(redirect, StandardCharsets.UTF_8));
    }

    /** The page a payment link opens: no payment is taken, and it leads back to the app's return link. */
    private void payPage(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String back = query != null && query.startsWith("return=") ? URLDecoder.decode(query.substring(7), StandardCharsets.UTF_8) : null;
        String what = ex.getRequestURI().getPath().substring(5).replaceAll("[^\\w-]", "");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Payment</title></head><body>"
                + "<p>Stand-in payment page for " + what + ": no payment is taken here, the order stays unpaid.</p>"
                + (back == null ? "" : "<p><a href=\"" + back.replace("\"", "%22") + "\">Back</a></p>") + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- object store --------------------------------------------------------------------------

    /** PUT /bucket/key stores the bytes, GET and HEAD give them back; any Authorization is taken. */
    private void objectStore(HttpExchange ex, String path, byte[] in) throws IOException {
        String method = ex.getRequestMethod();
        if (path.indexOf('/', 1) < 0) {
            send(ex, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
        } else if ("PUT".equals(method)) {
            objects.put(path, in);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            objectTypes.put(path, type == null ? "application/octet-stream" : type);
            ex.getResponseHeaders().set("ETag", "\"" + md5(in) + "\"");
            ex.getResponseHeaders().set("x-oss-request-id", Long.toHexString(nextNo++));
            send(ex, 200, "text/plain", new byte[0]);
        } else if (("GET".equals(method) || "HEAD".equals(method)) && objects.containsKey(path)) {
            ex.getResponseHeaders().set("ETag", "\"" + md5(objects.get(path)) + "\"");
            if ("HEAD".equals(method)) {
                ex.getResponseHeaders().set("Content-Length", String.valueOf(objects.get(path).length));
            }
            send(ex, 200, objectTypes.get(path), objects.get(path));
        } else if ("DELETE".equals(method)) {
            objects.remove(path);
            send(ex, 204, "text/plain", new byte[0]);
        } else {
            send(ex, 404, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code>"
                    + "<Message>The specified key does not exist.</Message></Error>").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
