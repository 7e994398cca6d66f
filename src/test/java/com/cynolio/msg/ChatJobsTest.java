package com.cynolio.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynolio.R;
import com.cynolio.common.adpter.BaseRecyclerAdapter;
import com.cynolio.service.config.ServerUrls;
import com.cynolio.service.entity.Message2;
import com.cynolio.service.repo.MessageRepo;
import com.cynolio.service.session.ServiceManager;
import com.cynolio.start.StandIn;
import com.cynolio.trust.HomeFragment;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Chat jobs (shared/jobs.md M3, M10) from the start, against the stand-in: Bob writes to Ann from his own phone,
 * which speaks to the stand-in over its own socket, while her chat with him is closed or while she is away.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    private final String ann = StandIn.newMobile();

    @Before
    public void start() {
        StandIn.requireRunning();
    }

    @After
    public void close() {
        StandIn.closeAll();
    }

    /** Another phone: a socket of its own to the stand-in, signed in (or up, when the mobile is new). */
    private static final class Phone extends WebSocketClient {
        private final BlockingQueue<String> replies = new LinkedBlockingQueue<>();
        private long uid;

        private Phone() {
            super(URI.create(ServerUrls.getSocketUrl()));
        }

        @Override public void onOpen(ServerHandshake handshake) { }
        @Override public void onMessage(String frame) { replies.add(frame); }
        @Override public void onClose(int code, String reason, boolean remote) { }
        @Override public void onError(Exception ex) { }

        static Phone of(String mobile, String nick) throws Exception {
            Phone phone = new Phone();
            assertTrue(phone.connectBlocking());
            phone.send("CONNECT\naccept-version:1.2\nhost:127.0.0.1\n\n\0");
            phone.replies.poll(5, TimeUnit.SECONDS);
            String sent = phone.ask("/auth/send/verifyCode", "{\"mobile\":\"+86-" + mobile + "\",\"type\":\"REG\"}");
            Matcher key = Pattern.compile("\"key\":\"([^\"]+)\"").matcher(sent);
            assertTrue(sent, key.find());
            String login = "\"account\":\"+86-" + mobile + "\",\"deviceId\":\"other-phone\",\"verifyCode\":{\"key\":\""
                    + key.group(1) + "\",\"code\":\"" + StandIn.smsCode(mobile) + "\"}";
            String reply = sent.contains("\"reg\":true")
                    ? phone.ask("/auth/login", "{" + login + ",\"accountType\":\"MOBILE\"}")
                    : phone.ask("/auth/register", "{" + login + ",\"userInfo\":{\"nick\":\"" + nick + "\"}}");
            Matcher uid = Pattern.compile("\"uid\":(\\d+)").matcher(reply);
            assertTrue(reply, uid.find());
            phone.uid = Long.parseLong(uid.group(1));
            return phone;
        }

        String ask(String destination, String body) throws Exception {
            send("SEND\ndestination:" + destination + "\n\n" + body + "\0");
            return replies.poll(5, TimeUnit.SECONDS);
        }

        /** Sends a text to a 1:1 chat; returns its uuid. */
        String say(long to, String text) throws Exception {
            String uuid = UUID.randomUUID().toString();
            String reply = ask("/msg/send/c2c", "{\"sessionId\":" + to + ",\"msgType\":\"TEXT\",\"content\":\"" + text
                    + "\",\"uuid\":\"" + uuid + "\"}");
            assertTrue(reply, reply.contains("\"seq\""));
            return uuid;
        }
    }

    /** The first row of the message tab, once there is one. */
    private static View firstRow(Activity welcome) throws Exception {
        RecyclerView sessions = welcome.findViewById(R.id.recycler_view);
        StandIn.until(() -> sessions.getChildCount() > 0);
        return sessions.getChildAt(0);
    }

    /** M3, M10: Bob's texts, stored on Ann's phone before she opens her chat with him, are listed once each. */
    @Test
    public void aChatOpenedAfterMessagesArrivedListsEachOnce() throws Exception {
        Activity welcome = StandIn.signUp(ann, "Ann");
        long annId = ServiceManager.getInstance().getCurrentUserId();
        Phone bob = Phone.of(StandIn.newMobile(), "Bob");
        bob.ask("/friend/add", "{\"fid\":" + annId + "}");
        View row = firstRow(welcome);
        bob.say(annId, "hi Ann");
        String last = bob.say(annId, "are you there");
        bob.closeBlocking();

        // the socket's thread stores them while the screen's thread has not yet run, as when they come in
        // just as Ann taps Bob's row
        MessageRepo messages = ServiceManager.getInstance().getMessageRepo();
        for (int i = 0; i < 250 && messages.findMessage(bob.uid, "C", last) == null; i++) {
            Thread.sleep(20);
        }
        row.performClick();
        Activity chat = StandIn.open(shadowOf(welcome).getNextStartedActivity());
        RecyclerView list = chat.findViewById(R.id.messageListView);
        StandIn.pause(1000);
        List<String> texts = new ArrayList<>();
        for (Object item : ((BaseRecyclerAdapter<?>) list.getAdapter()).items) {
            if (((Message2) item).getFrom() == bob.uid) {
                texts.add(((Message2) item).getContent());
            }
        }
        assertEquals(List.of("hi Ann", "are you there"), texts);
    }

    /** M10: Ann, back after Bob sent two texts and she one from her other phone, sees 2 unread on his row. */
    @Test
    public void unreadAfterAnOfflineSyncCountsOnlyTheOthersMessages() throws Exception {
        Phone annsOtherPhone = Phone.of(ann, "Ann");
        Phone bob = Phone.of(StandIn.newMobile(), "Bob");
        bob.ask("/friend/add", "{\"fid\":" + annsOtherPhone.uid + "}");
        annsOtherPhone.say(bob.uid, "hi Bob");
        bob.say(annsOtherPhone.uid, "hi Ann");
        bob.say(annsOtherPhone.uid, "are you there");
        annsOtherPhone.closeBlocking();
        bob.closeBlocking();

        Activity welcome = StandIn.launch();
        StandIn.typeCode(welcome, StandIn.askCode(welcome, ann));
        StandIn.until(() -> StandIn.shown(welcome) instanceof HomeFragment);
        TextView unread = firstRow(welcome).findViewById(R.id.unread_number_tip);
        StandIn.until(() -> unread.getVisibility() == View.VISIBLE);
        StandIn.pause(1000);
        assertEquals("2", unread.getText().toString());
    }
}
