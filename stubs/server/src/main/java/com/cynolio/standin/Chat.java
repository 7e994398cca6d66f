/*
 * Serves each socket's STOMP frames by hand: onText answers CONNECT, keeps the SUBSCRIBE id and
 * turns every SEND into request, which routes the destination through handle and always answers on
 * that same destination with a JSON body of code, msg and data, echoing the frame's tag header.
 * Handlers reached through onText run under this object's monitor, since onText is synchronized,
 * and work on the in-memory maps. Notifications that a handler queues with push wait in pending,
 * go out through flushPending after the reply to each subscribed socket of the named uid, and are
 * dropped when the request fails. Only the four /auth paths checked first run without a signed-in
 * socket; the rest fail with 401, and team and 1:1 messages take their numbers from separate
 * counters, which sync compares with the numbers the client reports.
 */
package com.cynolio.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.PrintStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Part of the stand-in backend for the app's own server (it runs on this machine in place of that
 * server). The chat side: STOMP frames from each socket, the accounts, users, friends, messages,
 * teams, clubs and QR codes they act on, all kept in memory, and the notifications pushed to the
 * sockets of the users they concern.
 */
public class Chat {

    /** One socket as the chat side sees it. */
    public interface Peer {
        void send(String text);

        void close();
    }

    /** A request that fails with one of the app's error codes. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }

    static final class Conn {
        final Peer peer;
        long uid;
        String deviceId;
        String subscription;
        long messageId;

        Conn(Peer peer) {
            this.peer = peer;
        }
    }

    static final class User {
        long uid;
        String userId, nick, mobile, icon;
        long bits, ctime, utime, dtime = -1;
        transient String loginToken, deviceId;
        transient JsonObject settings = new JsonObject();
    }

    static final class Friend {
        long fid, uid;
        String alias, source;
        long ctime, utime, dtime = -1;
        int flag;
        long bits;
        String mobile;
    }

    static final class Team {
        long tid;
        String name, type = "NORMAL", icon;
        long owner, creator;
        int maxMembers = 500;
        String intro;
        long bits, ctime, utime, dtime = -1;
        int memberValid;
        String announce;
        transient long seq;
    }

    static final class Member {
        long uid, tid;
        /** 0 owner, 2 manager, as the app's member list reads them; 1 any other member. */
        int type;
        String nick;
        long bits, ctime, utime, dtime = -1, inviter, muteTime;
        /** Team messages after joinSeq and up to leaveSeq are this member's. */
        transient long joinSeq, leaveSeq = Long.MAX_VALUE;
    }

    static final class Club {
        long id, tid;
        String title, icon, intro, url;
        long bits, ctime, utime, dtime = -1;
        boolean suspension;
    }

    static final class Msg {
        String uuid;
        long seq;
        String fromType;
        long from;
        String fromNick, sessionType;
        long sessionId;
        String content;
        long ctime;
        String msgType, subMsgType, attach;
        int msgStatus = 3;
        long bits, expireTime, fromUut;
    }

    private static final class Code {
        String mobile, code;
        long expireAt;
    }

    /** The app's QR link prefix (QrHandler.QR_PREFIX): text inside a QR image, never fetched. */
    static final String QR_PREFIX = "https://app.example/qr/";
    /** Own user bit 0 (UserRepo.setUserFlagRemote): set, others must apply before adding this user. */
    static final long NEED_APPLY_BIT = 1L;
    /** Friend bit 0 (P2PMessageActivity's rejected flag): set, this friend's messages are refused. */
    static final long REJECT_BIT = 1L;
    private static final long CODE_TTL = 10 * 60 * 1000L;
    private static final long APPLY_TTL = 3 * 24 * 3600 * 1000L;

    final Gson gson = new Gson();
    private final PrintStream sms;
    private final SecureRandom random = new SecureRandom();
    private final Map<Peer, Conn> conns = new LinkedHashMap<>();
    final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> uidByMobile = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<Long, Map<Long, Friend>> friends = new HashMap<>();
    /** target uid → applier uid → expiry of the apply. */
    private final Map<Long, Map<Long, Long>> applies = new HashMap<>();
    private final Map<Long, Team> teams = new LinkedHashMap<>();
    private final Map<Long, Map<Long, Member>> members = new HashMap<>();
    private final Map<Long, List<Msg>> teamLog = new HashMap<>();
    private final Map<Long, List<Msg>> inbox = new HashMap<>();
    private final Map<Long, List<Msg>> secretInbox = new HashMap<>();
    private final Map<String, Long> marks = new HashMap<>();
    private final Map<Long, Club> clubs = new LinkedHashMap<>();
    private final Map<String, String> qrTargets = new HashMap<>();
    private final Map<String, String> qrCodes = new HashMap<>();
    private final Map<Long, String> sessionKeys = new HashMap<>();
    private long nextUid = 100000, nextTid = 1000, nextClubId = 1, nextApplyId, c2cSeq;

    public Chat(PrintStream sms) {
        this.sms = sms;
    }

    // ---- sockets -------------------------------------------------------------------------------

    public synchronized void open(Peer peer) {
        conns.put(peer, new Conn(peer));
    }

    public synchronized void closed(Peer peer) {
        conns.remove(peer);
    }

    public synchronized void onText(Peer peer, String text) {
        Conn c = conns.get(peer);
        if (c == null) {
            return;
        }
        for (Stomp f : Stomp.parseAll(text)) {
            switch (f.command) {
                case "CONNECT":
                case "STOMP":
                    peer.send(new Stomp("CONNECTED", null, "version", "1.2", "heart-beat", "0,0").encode());
                    break;
                case "SUBSCRIBE":
                    c.subscription = f.header("id") == null ? "sub-0" : f.header("id");
                    break;
                case "UNSUBSCRIBE":
                    c.subscription = null;
                    break;
                case "SEND":
                    request(c, f);
                    break;
                case "DISCONNECT":
                    break;
                default:
                    peer.send(new Stomp("ERROR", "unknown command " + f.command, "message", "bad frame").encode());
            }
            if (f.header("receipt") != null) {
                peer.send(new Stomp("RECEIPT", null, "receipt-id", f.header("receipt")).encode());
            }
        }
    }

    private void request(Conn c, Stomp f) {
        String path = f.header("destination");
        JsonObject reply = new JsonObject();
        try {
            JsonElement body = f.body.trim().isEmpty() ? new JsonObject() : gson.fromJson(f.body, JsonElement.class);
            JsonElement data = handle(c, path, body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject());
            reply.addProperty("code", 200);
            reply.add("msg", JsonNull.INSTANCE);
            reply.add("data", data == null ? new JsonObject() : data);
        } catch (Fail e) {
            pending.clear();
            reply.addProperty("code", e.code);
            reply.add("msg", JsonNull.INSTANCE);
            reply.add("data", JsonNull.INSTANCE);
        } catch (RuntimeException e) {
            pending.clear();
            // Missing or mistyped fields in the request body.
            reply.addProperty("code", 414);
            reply.addProperty("msg", String.valueOf(e));
            reply.add("data", JsonNull.INSTANCE);
        }
        deliver(c, path, f.header("tag"), reply.toString());
        flushPending();
    }

    private void deliver(Conn c, String destination, String tag, String body) {
        c.peer.send(new Stomp("MESSAGE", body, "destination", destination,
                "subscription", c.subscription == null ? "sub-0" : c.subscription,
                "message-id", String.valueOf(++c.messageId), "tag", tag,
                "content-type", "application/json;charset=UTF-8").encode());
    }

    /** Notifications made while serving a request go out after its reply. */
    private final List<Object[]> pending = new ArrayList<>();

    private void push(long uid, String destination, Object body) {
        pending.add(new Object[]{uid, destination, body instanceof String ? body : gson.toJson(body)});
    }

    private void flushPending() {
        for (Object[] p : pending) {
            for (Conn c : conns.values()) {
                if (c.uid == (Long) p[0] && c.subscription != null) {
                    deliver(c, (String) p[1], null, (String) p[2]);
                }
            }
        }
        pending.clear();
    }

    // ---- routing -------------------------------------------------------------------------------

    private JsonElement handle(Conn c, String path, JsonObject b) {
        if (path == null) {
            throw new Fail(400);
        }
        switch (path) {
            case "/auth/send/verifyCode": return sendCode(b);
            case "/auth/check/verifyCode": checkCode(b.get("mobile").getAsString(), str(b, "key"), str(b, "code"), false); return null;
            case "/auth/login": return login(c, b);
            case "/auth/register": return register(c, b);
            default:
        }
        if (c.uid == 0 || !users.containsKey(c.uid)) {
            throw new Fail(401);
        }
        User me = users.get(c.uid);
        switch (path) {
            case "/auth/sessionKey": return sessionKey(me);
            case "/auth/logout": me.loginToken = null; c.uid = 0; return null;
            case "/auth/changeMobile": return changeMobile(me, b);
            case "/user/get": return obj("userInfo", user(b.get("uid").getAsLong()));
            case "/user/getList": return userList(b.getAsJsonArray("uids"));
            case "/user/update": return updateUser(me, b.getAsJsonObject("userInfo"));
            case "/user/info/setBits": me.bits = applyBits(me.bits, b); me.utime = now(); return null;
            case "/user/settings": return settings(c, me, b);
            case "/contact/query": return obj("userInfo", byMobile(b.get("mobile").getAsString()));
            case "/contact/add": return contactAdd(b.getAsJsonArray("contacts"));
            case "/friend/add": return addFriend(me, b);
            case "/friend/apply": return applyFriend(me, b);
            case "/friend/delete": return deleteFriend(me, b.get("fid").getAsLong());
            case "/friend/alias": friend(me.uid, b.get("fid").getAsLong()).alias = str(b, "alias"); touchFriend(me.uid, b); return null;
            case "/friend/setBits": return setFriendBits(me, b);
            case "/msg/send/c2c": return sendC2c(me, b, "C", inbox, "/notify/msg/c2c");
            case "/msg/send/secret/c2c": return sendC2c(me, b, "SC", secretInbox, "/notify/msg/secret/c2c");
            case "/msg/send/team": return sendTeam(me, b);
            case "/msg/mark": return mark(me, b);
            case "/msg/get/mark": return getMarks(me, b);
            case "/msg/seq/update": return null; // an acknowledgement: /sync reports the numbers that count
            case "/sync": return sync(me, b);
            case "/oss/token": return ossToken();
            case "/qr/get": return qrGet(me, b);
            case "/qr/query": return qrQuery(b.get("qrCode").getAsString());
            case "/oauth/getAppInfo": return obj("appInfo", miniApp(b.get("appId").getAsString()));
            case "/js-api": return jsApi(me, b);
            case "/team/create": return createTeam(me, b);
            case "/team/get": return teamDetail(liveTeam(b.get("tid").getAsLong()));
            case "/team/update": return updateTeam(me, b);
            case "/team/dismiss": return dismissTeam(me, b);
            case "/team/setBits": return setTeamBits(me, b);
            case "/team/member/get": return memberGet(b);
            case "/team/member/add": return addMembers(me, b);
            case "/team/member/delete": return removeMembers(me, b);
            case "/team/member/leave": return leaveTeam(me, b);
            case "/team/member/mute": return muteMembers(me, b);
            case "/team/member/setBits": return setMemberBits(me, b);
            case "/team/join": return joinTeam(me, liveTeam(b.get("tid").getAsLong()), optLong(b, "inviter"));
            case "/team/joinQr": return joinByQr(me, b.get("qrCode").getAsString());
            case "/team/joinApply": return joinApply(me, b);
            case "/team/club/add": return saveClub(me, b);
            case "/team/club/del": return deleteClub(me, b);
            case "/team/club/list": return listClubs(me, b);
            default: throw new Fail(504);
        }
    }

    // ---- accounts ------------------------------------------------------------------------------

    /** "+86-138 1234 5678", "8613812345678" with a plus, or "13812345678" → "+86-13812345678". */
    static String normalizeMobile(String raw) {
        String s = raw == null ? "" : raw.replaceAll("[\\s()]", "");
        String cc = "86";
        if (s.startsWith("+")) {
            int dash = s.indexOf('-');
            if (dash > 0) {
                cc = s.substring(1, dash);
                s = s.substring(dash + 1);
            } else if (s.startsWith("+86")) {
                s = s.substring(3);
            } else {
                throw new Fail(607);
            }
        }
        s = s.replace("-", "");
        if (!cc.matches("\\d{1,4}") || !s.matches("\\d{5,15}")) {
            throw new Fail(607);
        }
        return "+" + cc + "-" + s;
    }

    private JsonElement sendCode(JsonObject b) {
        String mobile = normalizeMobile(str(b, "mobile"));
        Code code = new Code();
        code.mobile = mobile;
        code.code = String.format("%04d", random.nextInt(10000));
        code.expireAt = now() + CODE_TTL;
        String key = UUID.randomUUID().toString();
        codes.put(key, code);
        sms.println("SMS to " + mobile + ": code " + code.code + " (key " + key + ", " + str(b, "type") + ")");
        sms.flush();
        return obj("key", key, "reg", uidByMobile.containsKey(mobile));
    }

    /** A wrong, stale or foreign code fails with 512 (bad param); used ones are spent when consume is set. */
    private void checkCode(String mobile, String key, String code, boolean consume) {
        Code c = key == null ? null : codes.get(key);
        if (c == null || code == null || !c.code.equals(code) || !c.mobile.equals(normalizeMobile(mobile)) || c.expireAt < now()) {
            throw new Fail(512);
        }
        if (consume) {
            codes.remove(key);
        }
    }

    /** BindPhoneRequest sends no key: any live code sent to that mobile counts, and is spent. */
    synchronized boolean useCode(String mobile, String code) {
        String m = normalizeMobile(mobile);
        return codes.entrySet().removeIf(e -> e.getValue().mobile.equals(m) && e.getValue().code.equals(code) && e.getValue().expireAt >= now());
    }

    private JsonElement login(Conn c, JsonObject b) {
        User u;
        if ("UID".equals(str(b, "accountType"))) {
            u = users.get(b.get("account").getAsLong());
            if (u == null || u.loginToken == null || !u.loginToken.equals(str(b, "loginToken"))) {
                throw new Fail(603);
            }
        } else {
            String mobile = normalizeMobile(b.get("account").getAsString());
            Long uid = uidByMobile.get(mobile);
            if (uid == null) {
                throw new Fail(601);
            }
            JsonObject vc = b.has("verifyCode") && b.get("verifyCode").isJsonObject() ? b.getAsJsonObject("verifyCode") : new JsonObject();
            // The password screen sends no code at all: a known mobile is enough then.
            if (str(vc, "code") != null || str(vc, "key") != null) {
                checkCode(mobile, str(vc, "key"), str(vc, "code"), true);
            }
            u = users.get(uid);
            u.loginToken = UUID.randomUUID().toString().replace("-", "");
        }
        return startSession(c, u, str(b, "deviceId"));
    }

    private JsonElement register(Conn c, JsonObject b) {
        String mobile = normalizeMobile(b.get("account").getAsString());
        JsonObject vc = b.getAsJsonObject("verifyCode");
        checkCode(mobile, str(vc, "key"), str(vc, "code"), false);
        if (uidByMobile.containsKey(mobile)) {
            throw new Fail(605);
        }
        String nick = b.has("userInfo") ? str(b.getAsJsonObject("userInfo"), "nick") : null;
        if (nick == null || nick.trim().isEmpty()) {
            throw new Fail(611);
        }
        codes.remove(str(vc, "key"));
        User u = new User();
        u.uid = ++nextUid;
        u.userId = String.valueOf(u.uid);
        u.nick = nick.trim();
        u.mobile = mobile;
        u.ctime = u.utime = now();
        u.loginToken = UUID.randomUUID().toString().replace("-", "");
        users.put(u.uid, u);
        uidByMobile.put(mobile, u.uid);
        return startSession(c, u, str(b, "deviceId"));
    }

    /** Binds the socket to the user; another device's socket of the same user is kicked. */
    private JsonElement startSession(Conn c, User u, String deviceId) {
        for (Conn other : conns.values()) {
            if (other != c && other.uid == u.uid) {
                if (deviceId == null || !deviceId.equals(other.deviceId)) {
                    deliver(other, "/notify/kick", null, obj("uid", u.uid, "deviceId", deviceId).toString());
                }
                other.uid = 0;
            }
        }
        c.uid = u.uid;
        c.deviceId = deviceId;
        u.deviceId = deviceId;
        return obj("time", now(), "loginToken", u.loginToken, "userInfo", u);
    }

    private JsonElement sessionKey(User me) {
        byte[] key = new byte[16];
        random.nextBytes(key);
        StringBuilder hex = new StringBuilder();
        for (byte k : key) {
            hex.append(String.format("%02x", k));
        }
        sessionKeys.put(me.uid, hex.toString());
        return obj("key", hex.toString(), "ttl", 3600);
    }

    private JsonElement changeMobile(User me, JsonObject b) {
        String mobile = normalizeMobile(str(b, "mobile"));
        JsonObject vc = b.getAsJsonObject("verifyCode");
        checkCode(mobile, str(vc, "key"), str(vc, "code"), false);
        if (mobile.equals(me.mobile)) {
            throw new Fail(609);
        }
        if (uidByMobile.containsKey(mobile)) {
            throw new Fail(610);
        }
        codes.remove(str(vc, "key"));
        uidByMobile.remove(me.mobile);
        uidByMobile.put(mobile, me.uid);
        me.mobile = mobile;
        me.utime = now();
        return obj("userInfo", me);
    }

    /** HTTP calls name their user in E-UID; a user with a live session key is signed in. */
    synchronized boolean signedIn(long uid) {
        return sessionKeys.containsKey(uid);
    }

    // ---- users and friends ---------------------------------------------------------------------

    User user(long uid) {
        User u = users.get(uid);
        if (u == null) {
            throw new Fail(404);
        }
        return u;
    }

    private User byMobile(String mobile) {
        Long uid = uidByMobile.get(normalizeMobile(mobile));
        if (uid == null) {
            throw new Fail(404);
        }
        return users.get(uid);
    }

    private JsonElement userList(JsonArray uids) {
        List<User> list = new ArrayList<>();
        for (JsonElement e : uids) {
            User u = users.get(e.getAsLong());
            if (u != null) {
                list.add(u);
            }
        }
        return obj("userInfoList", list);
    }

    private JsonElement updateUser(User me, JsonObject info) {
        if (str(info, "nick") != null) {
            if (str(info, "nick").trim().isEmpty()) {
                throw new Fail(611);
            }
            me.nick = str(info, "nick").trim();
        }
        if (str(info, "icon") != null) {
            me.icon = str(info, "icon");
        }
        me.utime = now();
        return obj("time", me.utime);
    }

    private JsonElement settings(Conn c, User me, JsonObject b) {
        for (Map.Entry<String, JsonElement> e : b.entrySet()) {
            me.settings.add(e.getKey(), e.getValue());
        }
        if (str(b, "deviceId") != null) {
            c.deviceId = me.deviceId = str(b, "deviceId");
        }
        return null;
    }

    private JsonElement contactAdd(JsonArray contacts) {
        List<User> found = new ArrayList<>();
        for (JsonElement e : contacts) {
            try {
                Long uid = uidByMobile.get(normalizeMobile(str(e.getAsJsonObject(), "contactMobile")));
                if (uid != null && !found.contains(users.get(uid))) {
                    found.add(users.get(uid));
                }
            } catch (Fail badMobile) {
                // An address book entry that is no mobile number matches nobody.
            }
        }
        return obj("userInfoList", found);
    }

    private Friend row(long owner, long fid) {
        return friends.computeIfAbsent(owner, k -> new LinkedHashMap<>()).computeIfAbsent(fid, k -> {
            Friend f = new Friend();
            f.uid = owner;
            f.fid = fid;
            f.ctime = now();
            f.mobile = users.get(fid).mobile;
            return f;
        });
    }

    private boolean isFriend(long owner, long fid) {
        Friend f = friends.getOrDefault(owner, Map.of()).get(fid);
        return f != null && f.flag == 1;
    }

    private Friend friend(long owner, long fid) {
        if (!isFriend(owner, fid)) {
            throw new Fail(703);
        }
        return friends.get(owner).get(fid);
    }

    private void touchFriend(long owner, JsonObject b) {
        friend(owner, b.get("fid").getAsLong()).utime = now();
    }

    private JsonElement addFriend(User me, JsonObject b) {
        User other = user(b.get("fid").getAsLong());
        if (other.uid == me.uid) {
            throw new Fail(704);
        }
        if (isFriend(me.uid, other.uid)) {
            throw new Fail(702);
        }
        Long applied = applies.getOrDefault(me.uid, Map.of()).get(other.uid);
        boolean accepted = applied != null && applied > now();
        if ((other.bits & NEED_APPLY_BIT) != 0 && !accepted && !isFriend(other.uid, me.uid)) {
            throw new Fail(701);
        }
        long t = now();
        Friend mine = row(me.uid, other.uid);
        mine.flag = 1;
        mine.dtime = -1;
        mine.utime = t;
        if (str(b, "alias") != null) {
            mine.alias = str(b, "alias");
        }
        mine.source = str(b, "source");
        Friend theirs = row(other.uid, me.uid);
        theirs.flag = 1;
        theirs.dtime = -1;
        theirs.utime = t;
        theirs.source = mine.source;
        applies.getOrDefault(me.uid, new HashMap<>()).remove(other.uid);
        applies.getOrDefault(other.uid, new HashMap<>()).remove(me.uid);
        // The other side learns of it as the app expects both ways: a FRIEND_ADD message whose
        // attach is the friendship from the adder's side, and its own friend row.
        c2cNotify(me, other.uid, "FRIEND_NOTIFY", "FRIEND_ADD", gson.toJson(mine));
        push(other.uid, "/notify/sync/friend", obj("friendList", List.of(theirs)));
        return obj("time", t, "friend", mine);
    }

    private JsonElement applyFriend(User me, JsonObject b) {
        User other = user(b.get("fid").getAsLong());
        if (other.uid == me.uid) {
            throw new Fail(704);
        }
        if (isFriend(me.uid, other.uid)) {
            throw new Fail(702);
        }
        long t = now();
        applies.computeIfAbsent(other.uid, k -> new HashMap<>()).put(me.uid, t + APPLY_TTL);
        JsonObject apply = obj("uid", me.uid, "fid", other.uid, "source", str(b, "source"), "expireTime", t + APPLY_TTL,
                "utime", t, "dtime", -1, "msg", str(b, "msg"), "unread", 1, "alias", str(b, "alias"));
        c2cNotify(me, other.uid, "FRIEND_NOTIFY", "FRIEND_APPLY", apply.toString());
        return obj("time", t);
    }

    private JsonElement deleteFriend(User me, long fid) {
        Friend f = friend(me.uid, fid);
        f.flag = 0;
        f.utime = f.dtime = now();
        push(me.uid, "/notify/sync/friend", obj("friendList", List.of(f)));
        return null;
    }

    private JsonElement setFriendBits(User me, JsonObject b) {
        Friend f = friend(me.uid, b.get("fid").getAsLong());
        f.bits = applyBits(f.bits, b);
        f.utime = now();
        return obj("friend", f);
    }

    // ---- messages ------------------------------------------------------------------------------

    private Msg newMsg(User from, String sessionType, long sessionId, String msgType, String sub, String content, String attach) {
        Msg m = new Msg();
        m.uuid = UUID.randomUUID().toString();
        m.fromType = "SYSTEM";
        m.from = from.uid;
        m.fromNick = from.nick;
        m.sessionType = sessionType;
        m.sessionId = sessionId;
        m.msgType = msgType;
        m.subMsgType = sub;
        m.content = content;
        m.attach = attach;
        m.ctime = now();
        return m;
    }

    /** A notice on the 1:1 channel: it takes the next c2c number, so offline users get it on sync. */
    private void c2cNotify(User from, long to, String msgType, String sub, String attach) {
        Msg m = newMsg(from, "C", to, msgType, sub, null, attach);
        m.seq = ++c2cSeq;
        inbox.computeIfAbsent(to, k -> new ArrayList<>()).add(m);
        push(to, "/notify/msg/c2c", m);
    }

    /** 1:1 and secret 1:1: one number line for both, kept in the inbox of each side. */
    private JsonElement sendC2c(User me, JsonObject b, String type, Map<Long, List<Msg>> box, String notifyPath) {
        long to = b.get("sessionId").getAsLong();
        if (to == me.uid) {
            throw new Fail(905);
        }
        user(to);
        if (!isFriend(me.uid, to)) {
            throw new Fail(909);
        }
        if (!isFriend(to, me.uid)) {
            throw new Fail(901);
        }
        if ((friends.get(to).get(me.uid).bits & REJECT_BIT) != 0) {
            throw new Fail(903);
        }
        Msg m = userMsg(me, b, type, to);
        m.seq = ++c2cSeq;
        box.computeIfAbsent(to, k -> new ArrayList<>()).add(m);
        box.computeIfAbsent(me.uid, k -> new ArrayList<>()).add(m);
        push(to, notifyPath, m);
        return obj("seq", m.seq, "ctime", m.ctime);
    }

    private Msg userMsg(User me, JsonObject b, String type, long sessionId) {
        Msg m = newMsg(me, type, sessionId, str(b, "msgType"), str(b, "subMsgType"), str(b, "content"), str(b, "attach"));
        m.fromType = "USER";
        if (str(b, "uuid") != null) {
            m.uuid = str(b, "uuid");
        }
        m.bits = optLong(b, "bits");
        return m;
    }

    private JsonElement sendTeam(User me, JsonObject b) {
        Team t = liveTeam(b.get("sessionId").getAsLong());
        Member self = liveMember(t, me.uid);
        if (self.muteTime > now()) {
            throw new Fail(811);
        }
        Msg m = userMsg(me, b, "T", t.tid);
        m.seq = ++t.seq;
        teamLog.computeIfAbsent(t.tid, k -> new ArrayList<>()).add(m);
        for (Member member : liveMembers(t)) {
            if (member.uid != me.uid) {
                push(member.uid, "/notify/msg/team", m);
            }
        }
        return obj("seq", m.seq, "ctime", m.ctime);
    }

    private static String markKey(long marker, String type, long sessionId) {
        return marker + "/" + type + "/" + sessionId;
    }

    private JsonElement mark(User me, JsonObject b) {
        String type = str(b, "sessionType");
        long sessionId = b.get("sessionId").getAsLong();
        long index = b.get("index").getAsLong();
        if ("T".equals(type)) {
            liveMember(liveTeam(sessionId), me.uid);
        }
        marks.merge(markKey(me.uid, type, sessionId), index, Math::max);
        if ("T".equals(type)) {
            for (Member m : liveMembers(teams.get(sessionId))) {
                if (m.uid != me.uid) {
                    push(m.uid, "/notify/msg/mark", obj("sessionId", sessionId, "sessionType", type, "index", index));
                }
            }
        } else {
            push(sessionId, "/notify/msg/mark", obj("sessionId", me.uid, "sessionType", type, "index", index));
        }
        return null;
    }

    /** The peer's read index in a 1:1 session; in a team, each other member's. */
    private JsonElement getMarks(User me, JsonObject b) {
        String type = str(b, "sessionType");
        long sessionId = b.get("sessionId").getAsLong();
        List<JsonObject> list = new ArrayList<>();
        if ("T".equals(type)) {
            for (Member m : liveMembers(liveTeam(sessionId))) {
                Long index = marks.get(markKey(m.uid, type, sessionId));
                if (m.uid != me.uid && index != null) {
                    list.add(obj("sessionId", sessionId, "sessionType", type, "index", index));
                }
            }
        } else {
            Long index = marks.get(markKey(sessionId, type, me.uid));
            if (index != null) {
                list.add(obj("sessionId", sessionId, "sessionType", type, "index", index));
            }
        }
        return obj("sessionMarkList", list);
    }

    /** The reported marks are answered with everything newer, one push per kind, lists maybe empty. */
    private JsonElement sync(User me, JsonObject b) {
        long friendTs = optLong(b, "friendTs"), teamTs = optLong(b, "teamTs");
        JsonObject teamSeqMap = b.has("teamSeqMap") ? b.getAsJsonObject("teamSeqMap") : new JsonObject();
        JsonObject memberTsMap = b.has("teamMemberTsMap") ? b.getAsJsonObject("teamMemberTsMap") : new JsonObject();
        List<Friend> friendList = new ArrayList<>();
        for (Friend f : friends.getOrDefault(me.uid, Map.of()).values()) {
            if (f.utime > friendTs) {
                friendList.add(f);
            }
        }
        List<Team> teamList = new ArrayList<>();
        List<Member> memberList = new ArrayList<>();
        List<Msg> teamMsgs = new ArrayList<>();
        for (Team t : teams.values()) {
            Member self = members.get(t.tid).get(me.uid);
            if (self == null) {
                continue;
            }
            if (t.utime > teamTs || self.utime > teamTs) {
                teamList.add(t);
            }
            long memberTs = optLong(memberTsMap, String.valueOf(t.tid));
            for (Member m : members.get(t.tid).values()) {
                // One who left learns only of its own leaving.
                if (m.utime > memberTs && (self.dtime < 0 || m == self)) {
                    memberList.add(m);
                }
            }
            long from = Math.max(self.joinSeq, optLong(teamSeqMap, String.valueOf(t.tid)));
            for (Msg m : teamLog.getOrDefault(t.tid, List.of())) {
                if (m.seq > from && m.seq <= self.leaveSeq) {
                    teamMsgs.add(m);
                }
            }
        }
        push(me.uid, "/notify/sync/friend", obj("friendList", friendList));
        push(me.uid, "/notify/sync/team", obj("teamList", teamList));
        push(me.uid, "/notify/sync/team/member", obj("teamMemberList", memberList));
        push(me.uid, "/notify/sync/msg/c2c", obj("c2cMsgList", after(inbox.get(me.uid), optLong(b, "c2cSeq"))));
        push(me.uid, "/notify/sync/msg/secret/c2c", obj("secretC2cMsgList", after(secretInbox.get(me.uid), optLong(b, "secretC2cSeq"))));
        push(me.uid, "/notify/sync/msg/team", obj("teamMsgList", teamMsgs));
        return null;
    }

    private static List<Msg> after(List<Msg> box, long seq) {
        List<Msg> list = new ArrayList<>();
        for (Msg m : box == null ? List.<Msg>of() : box) {
            if (m.seq > seq) {
                list.add(m);
            }
        }
        return list;
    }

    // ---- object store token, QR codes, mini-apps -----------------------------------------------

    /** STS-shaped credentials for the stand-in object store, which takes any of them. */
    private JsonElement ossToken() {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        return obj("accessKeyId", "STS.standin" + random.nextInt(1000000),
                "accessKeySecret", UUID.randomUUID().toString().replace("-", ""),
                "securityToken", UUID.randomUUID().toString(),
                "expiration", iso.format(new Date(now() + 3600_000L)));
    }

    private String qrFor(String target) {
        return qrCodes.computeIfAbsent(target, k -> {
            String code = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
            qrTargets.put(code, k);
            return code;
        });
    }

    private JsonElement qrGet(User me, JsonObject b) {
        if ("TEAM".equals(str(b, "type"))) {
            Team t = liveTeam(b.get("tid").getAsLong());
            liveMember(t, me.uid);
            return obj("qrCode", QR_PREFIX + "t/" + qrFor("T" + t.tid));
        }
        return obj("qrCode", QR_PREFIX + "u/" + qrFor("U" + me.uid));
    }

    /** The target of a scanned QR text (the whole link or just its last part), or null. */
    private String qrTarget(String qrCode) {
        return qrTargets.get(qrCode.substring(qrCode.lastIndexOf('/') + 1));
    }

    private JsonElement qrQuery(String qrCode) {
        String target = qrTarget(qrCode);
        if (target == null) {
            throw new Fail(404);
        }
        long id = Long.parseLong(target.substring(1));
        if (target.startsWith("U")) {
            return obj("type", "USER", "object", obj("userInfo", user(id)));
        }
        JsonObject detail = teamDetail(liveTeam(id));
        detail.add("userInfoList", gson.toJsonTree(users(liveMembers(teams.get(id)))));
        return obj("type", "TEAM", "object", detail);
    }

    /** The mini-apps are the team clubs: a club's id is its appId, its page the app's link. */
    private JsonObject miniApp(String appId) {
        Club club = appId.matches("\\d+") ? clubs.get(Long.parseLong(appId)) : null;
        if (club == null || club.dtime >= 0) {
            throw new Fail(404);
        }
        return obj("appId", appId, "icon", club.icon, "name", club.title, "intro", club.intro, "link", club.url,
                "ctime", club.ctime, "utime", club.utime, "dtime", club.dtime);
    }

    private JsonElement jsApi(User me, JsonObject b) {
        if (!"GET_ACCESS_CODE".equals(str(b, "action"))) {
            throw new Fail(400);
        }
        String appId = str(b.getAsJsonObject("data"), "appId");
        miniApp(appId);
        // A fresh code each time, for the mini-app's own server to trade for the user's info.
        return obj("code", UUID.randomUUID().toString().replace("-", ""));
    }

    // ---- teams ---------------------------------------------------------------------------------

    private Team liveTeam(long tid) {
        Team t = teams.get(tid);
        if (t == null || t.dtime >= 0) {
            throw new Fail(802);
        }
        return t;
    }

    private Member liveMember(Team t, long uid) {
        Member m = members.get(t.tid).get(uid);
        if (m == null || m.dtime >= 0) {
            throw new Fail(902);
        }
        return m;
    }

    private List<Member> liveMembers(Team t) {
        List<Member> list = new ArrayList<>();
        for (Member m : members.get(t.tid).values()) {
            if (m.dtime < 0) {
                list.add(m);
            }
        }
        return list;
    }

    private List<User> users(List<Member> list) {
        List<User> out = new ArrayList<>();
        for (Member m : list) {
            out.add(users.get(m.uid));
        }
        return out;
    }

    private void requireOwner(Team t, User me) {
        liveMember(t, me.uid);
        if (t.owner != me.uid) {
            throw new Fail(803);
        }
    }

    private JsonObject teamDetail(Team t) {
        return obj("teamInfo", t, "teamMemberList", liveMembers(t));
    }

    private Member addMember(Team t, long uid, long inviter) {
        Member m = members.get(t.tid).computeIfAbsent(uid, k -> new Member());
        m.uid = uid;
        m.tid = t.tid;
        m.type = uid == t.owner ? 0 : 1;
        m.inviter = inviter;
        m.ctime = m.utime = now();
        m.dtime = -1;
        m.muteTime = 0;
        m.joinSeq = t.seq;
        m.leaveSeq = Long.MAX_VALUE;
        t.memberValid = liveMembers(t).size();
        return m;
    }

    private void removeMember(Team t, Member m) {
        m.utime = m.dtime = now();
        t.memberValid = liveMembers(t).size();
    }

    /**
     * A TEAM_NOTIFY message in the team's own number line, to every member and to the members
     * just let go, whose last team message it is.
     */
    private long teamNotify(Team t, User actor, String sub, Object attach, List<Member> extra) {
        Msg m = newMsg(actor, "T", t.tid, "TEAM_NOTIFY", sub, null, attach instanceof String ? (String) attach : gson.toJson(attach));
        m.seq = ++t.seq;
        teamLog.computeIfAbsent(t.tid, k -> new ArrayList<>()).add(m);
        List<Member> to = new ArrayList<>(liveMembers(t));
        to.addAll(extra);
        for (Member member : to) {
            push(member.uid, "/notify/msg/team", m);
        }
        for (Member member : extra) {
            member.leaveSeq = m.seq;
        }
        return m.seq;
    }

    private List<Long> uids(JsonArray array) {
        List<Long> list = new ArrayList<>();
        for (JsonElement e : array == null ? new JsonArray() : array) {
            if (users.containsKey(e.getAsLong()) && !list.contains(e.getAsLong())) {
                list.add(e.getAsLong());
            }
        }
        return list;
    }

    private JsonElement createTeam(User me, JsonObject b) {
        Team t = new Team();
        t.tid = ++nextTid;
        t.name = str(b, "name") == null || str(b, "name").trim().isEmpty() ? me.nick : str(b, "name").trim();
        if (t.name.length() > 64) {
            throw new Fail(812);
        }
        t.icon = str(b, "icon");
        t.owner = t.creator = me.uid;
        t.ctime = t.utime = now();
        teams.put(t.tid, t);
        members.put(t.tid, new LinkedHashMap<>());
        addMember(t, me.uid, me.uid);
        for (long uid : uids(b.getAsJsonArray("members"))) {
            addMember(t, uid, me.uid);
        }
        JsonObject detail = teamDetail(t);
        detail.add("userInfoList", gson.toJsonTree(users(liveMembers(t))));
        teamNotify(t, me, "TEAM_CREATE", detail, List.of());
        return teamDetail(t);
    }

    private JsonElement updateTeam(User me, JsonObject b) {
        Team t = liveTeam(b.get("tid").getAsLong());
        liveMember(t, me.uid);
        t.utime = now();
        JsonObject changed = obj("tid", t.tid, "utime", t.utime);
        for (String field : new String[]{"name", "intro", "icon", "announce"}) {
            String value = str(b, field);
            if (value != null) {
                if (field.equals("name") && (value.trim().isEmpty() || value.length() > 64)) {
                    throw new Fail(812);
                }
                switch (field) {
                    case "name": t.name = value; break;
                    case "intro": t.intro = value; break;
                    case "icon": t.icon = value; break;
                    default: t.announce = value;
                }
                changed.addProperty(field, value);
            }
        }
        long seq = teamNotify(t, me, "TEAM_INFO_UPDATE", obj("teamInfo", changed), List.of());
        return obj("seq", seq, "teamInfo", changed);
    }

    private JsonElement dismissTeam(User me, JsonObject b) {
        Team t = liveTeam(b.get("tid").getAsLong());
        requireOwner(t, me);
        t.utime = t.dtime = now();
        List<Member> all = liveMembers(t);
        for (Member m : all) {
            removeMember(t, m);
        }
        teamNotify(t, me, "TEAM_DISMISS", obj("teamInfo", t), all);
        return null;
    }

    private JsonElement setTeamBits(User me, JsonObject b) {
        Team t = liveTeam(b.get("tid").getAsLong());
        liveMember(t, me.uid);
        t.bits = applyBits(t.bits, b);
        t.utime = now();
        return obj("teamInfo", t);
    }

    private JsonElement memberGet(JsonObject b) {
        Team t = liveTeam(b.get("tid").getAsLong());
        List<Long> wanted = uids(b.getAsJsonArray("uids"));
        List<Member> list = new ArrayList<>();
        for (Member m : liveMembers(t)) {
            if (wanted.isEmpty() || wanted.contains(m.uid)) {
                list.add(m);
            }
        }
        return obj("teamMemberList", list);
    }

    private JsonElement addMembers(User me, JsonObject b) {
        Team t = liveTeam(b.get("tid").getAsLong());
        liveMember(t, me.uid);
        List<Member> added = new ArrayList<>();
        for (long uid : uids(b.getAsJsonArray("members"))) {
            Member m = members.get(t.tid).get(uid);
            if (m == null || m.dtime >= 0) {
                added.add(addMember(t, uid, me.uid));
            }
        }
        if (!added.isEmpty()) {
            teamNotify(t, me, "TEAM_MEMBER_ADD", obj("teamInfo", t, "teamMemberList", added, "userInfoList", users(added)), List.of());
        }
        return obj("teamMember", added);
    }

    private JsonElement removeMembers(User me, JsonObject b) {
        Team t = liveTeam(b.get("tid").getAsLong());
        requireOwner(t, me);
        List<Member> removed = new ArrayList<>();
        for (long uid : uids(b.getAsJsonArray("members"))) {
            Member m = members.get(t.tid).get(uid);
            if (m != null && m.dtime < 0 && uid != t.owner) {
                removed.add(m);
            }
        }
        if (removed.isEmpty()) {
            throw new Fail(804);
        }
        for (Member m : removed) {
            removeMember(t, m);
        }
        // The removed still get the notice that removes them.
        teamNotify(t, me, "TEAM_MEMBER_KICK", obj("teamMemberList", removed), removed);
        return obj("teamMember", removed);
    }

    private JsonElement leaveTeam(User me, JsonObject b) {
        Team t = liveTeam(b.get("tid").getAsLong());
        Member self = liveMember(t, me.uid);
        if (t.owner == me.uid) {
            long newOwner = optLong(b, "newOwnerUid");
            if (newOwner == 0) {
                throw new Fail(806);
            }
            Member next = members.get(t.tid).get(newOwner);
            if (next == null || next.dtime >= 0 || newOwner == me.uid) {
                throw new Fail(807);
            }
            t.owner = newOwner;
            t.utime = next.utime = now();
            next.type = 0;
            teamNotify(t, me, "TEAM_OWNER_CHANGE", obj("teamMemberList", List.of(next, self)), List.of());
        }
        removeMember(t, self);
        teamNotify(t, me, "TEAM_MEMBER_LEAVE", obj("teamMemberList", List.of(self)), List.of(self));
        return null;
    }

    private JsonElement muteMembers(User me, JsonObject b) {
        Team t = liveTeam(b.get("tid").getAsLong());
        requireOwner(t, me);
        long muteTime = optLong(b, "muteTime");
        List<Member> muted = new ArrayList<>();
        for (long uid : uids(b.getAsJsonArray("uids"))) {
            Member m = liveMember(t, uid);
            m.muteTime = muteTime;
            m.utime = now();
            muted.add(m);
        }
        teamNotify(t, me, "TEAM_MEMBER_MUTE", obj("teamMemberList", muted), List.of());
        return obj("teamMemberList", muted);
    }

    private JsonElement setMemberBits(User me, JsonObject b) {
        Member m = liveMember(liveTeam(b.get("tid").getAsLong()), me.uid);
        m.bits = applyBits(m.bits, b);
        m.utime = now();
        return null;
    }

    private JsonElement joinTeam(User me, Team t, long inviter) {
        Member m = members.get(t.tid).get(me.uid);
        if (m != null && m.dtime < 0) {
            throw new Fail(805);
        }
        Member added = addMember(t, me.uid, inviter == 0 ? me.uid : inviter);
        teamNotify(t, me, "TEAM_MEMBER_ADD", obj("teamInfo", t, "teamMemberList", List.of(added), "userInfoList", List.of(me)), List.of());
        return teamDetail(t);
    }

    private JsonElement joinByQr(User me, String qrCode) {
        String target = qrTarget(qrCode);
        if (target == null || !target.startsWith("T")) {
            throw new Fail(813);
        }
        return joinTeam(me, liveTeam(Long.parseLong(target.substring(1))), 0);
    }

    private JsonElement joinApply(User me, JsonObject b) {
        Team t = liveTeam(b.get("tid").getAsLong());
        Member m = members.get(t.tid).get(me.uid);
        if (m != null && m.dtime < 0) {
            throw new Fail(805);
        }
        JsonObject apply = obj("id", ++nextApplyId, "tid", t.tid, "name", t.name, "applierUserInfo", me, "msg", str(b, "msg"),
                "sourceType", str(b, "sourceType"), "sourceData", str(b, "sourceData"), "agree", 0, "unread", 1, "time", now());
        c2cNotify(me, t.owner, "TEAM_JOIN", "TEAM_JOIN_APPLY", apply.toString());
        return null;
    }

    private JsonElement saveClub(User me, JsonObject b) {
        Team t = liveTeam(b.get("tid").getAsLong());
        liveMember(t, me.uid);
        Club club;
        if (b.has("id") && !b.get("id").isJsonNull() && b.get("id").getAsLong() != 0) {
            club = clubs.get(b.get("id").getAsLong());
            if (club == null || club.tid != t.tid || club.dtime >= 0) {
                throw new Fail(404);
            }
        } else {
            club = new Club();
            club.id = nextClubId++;
            club.tid = t.tid;
            club.ctime = now();
            clubs.put(club.id, club);
        }
        club.title = str(b, "title");
        club.icon = str(b, "icon");
        club.intro = str(b, "intro");
        club.url = str(b, "url");
        club.utime = now();
        teamNotify(t, me, "TEAM_CLUB_CHANGE", club, List.of());
        return gson.toJsonTree(club);
    }

    private JsonElement deleteClub(User me, JsonObject b) {
        Team t = liveTeam(b.get("tid").getAsLong());
        liveMember(t, me.uid);
        Club club = clubs.get(b.get("id").getAsLong());
        if (club == null || club.tid != t.tid || club.dtime >= 0) {
            throw new Fail(404);
        }
        club.utime = club.dtime = now();
        teamNotify(t, me, "TEAM_CLUB_CHANGE", club, List.of());
        return null;
    }

    private JsonElement listClubs(User me, JsonObject b) {
        Team t = liveTeam(b.get("tid").getAsLong());
        liveMember(t, me.uid);
        List<Club> list = new ArrayList<>();
        for (Club club : clubs.values()) {
            if (club.tid == t.tid && club.dtime < 0) {
                list.add(club);
            }
        }
        return obj("teamClubList", list);
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** bitPosMap {"3":true} sets bit 3, {"3":false} clears it. */
    private static long applyBits(long bits, JsonObject b) {
        for (Map.Entry<String, JsonElement> e : b.getAsJsonObject("bitPosMap").entrySet()) {
            int pos = Integer.parseInt(e.getKey());
            if (pos < 0 || pos > 62) {
                throw new Fail(508);
            }
            bits = e.getValue().getAsBoolean() ? bits | (1L << pos) : bits & ~(1L << pos);
        }
        return bits;
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static long optLong(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : gson.toJsonTree(kv[i + 1]));
        }
        return o;
    }
}
