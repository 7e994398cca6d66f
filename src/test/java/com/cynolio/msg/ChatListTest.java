/*
 * Signs a user in, stores messages through MessageRepo, opens the one-to-one chat activity and
 * checks what its RecyclerView shows. signIn has to run first in each test, since the repository
 * and the current user come from the ServiceManager it sets up. The main looper is idled many
 * times with short real sleeps between rounds, because results posted from other threads have to
 * reach the queue before idle() can run them. One test checks the order and bubble kind of stored
 * messages and that one sent text adds one row; the other drives a talk-button press and checks
 * the voice message it sends.
 */
package com.cynolio.msg;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cynolio.R;
import com.cynolio.base.AppContextHolder;
import com.cynolio.msg.holder.LeftAudioHolder;
import com.cynolio.msg.holder.LeftTextHolder;
import com.cynolio.msg.holder.RightTextHolder;
import com.cynolio.msg.holder.TipHolder;
import com.cynolio.service.entity.LoginSession;
import com.cynolio.service.entity.Message2;
import com.cynolio.service.entity.UserInfo;
import com.cynolio.service.entity.attach.AudioAttachment;
import com.cynolio.service.entity.msg.MsgType;
import com.cynolio.service.entity.msg.SessionType;
import com.cynolio.service.message.MessageFactory;
import com.cynolio.service.repo.MessageRepo;
import com.cynolio.service.session.ServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * M3 / M4 / M5: opening a 1:1 chat lists its stored messages oldest first, each in the bubble of its
 * kind and side; a sent text joins the bottom once; a held talk button sends a voice message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatListTest {

    /**
     * ME is the signed-in user's uid and PEER the chat partner, whose id also serves as the
     * session id given to MessageFactory; the asserted holders put ME's messages on the right and
     * PEER's on the left.
     */
    private static final long ME = 7;
    private static final long PEER = 42;

    /**
     * Every stored message gets the same status 3; the helper returns its argument so it can be
     * nested inside saveLocalMessage.
     */
    private static Message2 message(Message2 m, long from, long createTime) {
        m.setFrom(from);
        m.setCreateTime(createTime);
        m.setMsgStatus(3);
        return m;
    }

    /**
     * Each round sleeps 20 ms of wall time and then runs what the main looper holds, so idle(50)
     * waits at least one second in all.
     */
    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    /**
     * setup() takes the activity through create, start and resume, so its views and its first load
     * have begun when this returns.
     */
    private static P2PMessageActivity openChat(Application app) {
        Intent intent = new Intent(app, P2PMessageActivity.class)
                .putExtra("account", PEER).putExtra("type", SessionType.C);
        return Robolectric.buildActivity(P2PMessageActivity.class, intent).setup().get();
    }

    private static void signIn(Application app) {
        AppContextHolder.init(app);
        // a fresh ServiceManager opens its repositories only for a user not already current
        AppContextHolder.setSessionId(0L);
        // AppContextHolder must be initialised before ServiceManager.init, and the auth info is
        // set after it, on the instance init created.
        ServiceManager.init(app);
        LoginSession login = new LoginSession(2);
        login.userInfo = new UserInfo();
        login.userInfo.setUid(ME);
        ServiceManager.getInstance().setAuthInfo(login);
    }

    @Test
    public void chatListsStoredMessagesOldestFirstAndASentTextOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signIn(app);
        MessageRepo repo = ServiceManager.getInstance().getMessageRepo();
        AudioAttachment audio = new AudioAttachment();
        audio.setPath("/sdcard/a.aac");
        audio.setDuration(3000);
        // The messages are saved out of time order (2000, 3000, 1000, 4000), so the order the list
        // shows can come only from the create times.
        repo.saveLocalMessage(message(MessageFactory.createTextMessage(PEER, SessionType.C, "second"), ME, 2000));
        repo.saveLocalMessage(message(MessageFactory.createAudioMessage(PEER, SessionType.C, audio), PEER, 3000));
        repo.saveLocalMessage(message(MessageFactory.createTextMessage(PEER, SessionType.C, "first"), PEER, 1000));
        repo.saveLocalMessage(message(MessageFactory.createTipMessage(PEER, SessionType.C, "tip"), PEER, 4000));

        P2PMessageActivity activity = openChat(app);
        RecyclerView list = activity.findViewById(R.id.messageListView);
        // Polls for up to 200 rounds, stopping as soon as the adapter exists and holds all four
        // stored messages.
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getItemCount() < 4); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        // A RecyclerView makes no child views until it is measured and laid out; the 4000-pixel
        // height leaves room for every row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);

        // Children are read in layout order, top to bottom, so this list follows the screen.
        List<Class<?>> bubbles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            bubbles.add(list.getChildViewHolder(list.getChildAt(i)).getClass());
        }
        // Traced by create time: "first" from PEER (1000), "second" from ME (2000), the audio from
        // PEER (3000), then the tip (4000).
        assertEquals(List.of(LeftTextHolder.class, RightTextHolder.class, LeftAudioHolder.class, TipHolder.class), bubbles);

        // M4: a sent text shows once, at the bottom, as the user's own bubble
        ((android.widget.EditText) activity.findViewById(R.id.editTextMessage)).setText("hello");
        activity.findViewById(R.id.buttonSendMessage).performClick();
        idle(50);
        // Five rows after four means the sent text was added exactly once.
        assertEquals(5, list.getAdapter().getItemCount());
        // Position 4 is the bottom row; its expected view type is twice TEXT's ordinal plus one,
        // the value this test takes for the user's own text bubble.
        assertEquals(MsgType.TEXT.ordinal() * 2 + 1, list.getAdapter().getItemViewType(4));
    }

    @Test
    public void heldTalkButtonSendsTheRecordingAsAVoiceMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signIn(app);
        // The permission is granted before the activity opens, so the recording path finds it
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        P2PMessageActivity activity = openChat(app);
        RecyclerView list = activity.findViewById(R.id.messageListView);
        idle(20);
        // The audio button switches the input panel to its talk button, which is then found by the
        // id audioRecord.
        activity.findViewById(R.id.buttonAudioMessage).performClick();
        idle(5);
        View talk = activity.findViewById(R.id.audioRecord);
        // The touch point is the centre of the talk button on screen, so both events land inside
        // it.
        int[] at = new int[2];
        talk.getLocationOnScreen(at);
        float x = at[0] + talk.getWidth() / 2f;
        float y = at[1] + talk.getHeight() / 2f;

        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // idleFor moves the looper clock on by 2500 ms and runs any tasks scheduled in that span.
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(2500));
        // InputPanel times the press by the wall clock and drops presses under a second
        Thread.sleep(1100);
        // The up event carries event time 2500 to match the 2500 ms the looper clock was moved on.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 2500, MotionEvent.ACTION_UP, x, y, 0));
        idle(50);

        // No messages were stored for this chat, so the voice message is the only row, at position
        // 0.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(MsgType.AUDIO.ordinal() * 2 + 1, list.getAdapter().getItemViewType(0));
        // The message just sent is read from the repository's pending-message LiveData, not from
        // the list.
        Message2 sent = ServiceManager.getInstance().getMessageRepo().getPendingMessage().getValue();
        long duration = ((AudioAttachment) sent.getAttachment()).getDuration();
        // The duration must fall in [2500, 3000), matching the 2500 ms of looper time between
        // press and release; the failure message shows the value found.
        assertTrue(String.valueOf(duration), duration >= 2500 && duration < 3000);
    }
}
