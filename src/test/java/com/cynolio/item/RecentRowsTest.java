/*
 * Binds recent-session rows, as the Messages tab shows them, for a logged-in user and checks what
 * each row displays. logIn sets up the app context and services with SELF as the user's uid, then
 * attaches the headless Presenter to an activity so holders can reach the repositories through it.
 * bind runs initViews and onBind and drains the main looper. A row can then be rebound after a
 * session's flags or the message repo change, and checked again.
 */
package com.cynolio.item;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.cynolio.R;
import com.cynolio.base.AppContextHolder;
import com.cynolio.service.entity.LoginSession;
import com.cynolio.service.entity.RecentContact;
import com.cynolio.service.entity.UserInfo;
import com.cynolio.service.session.ServiceManager;
import com.cynolio.service.util.EntityFlags;
import com.cynolio.team.base.SessionFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Rows of the recent-session list (Messages tab): the mute and mention flags the message repo sets, and the read
 * mark of one's own last message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecentRowsTest {

    /**
     * Uid of the logged-in user; a session built with it as sender has one's own message as its
     * last.
     */
    private static final long SELF = 7;

    /** The list's presenter with no screen of its own: the rows only ask it for repositories. */
    public static class Presenter extends SessionFragment {
        /**
         * An empty frame takes the place of a screen, so the fragment can be added without a
         * layout.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            return new FrameLayout(inflater.getContext());
        }

        /**
         * Left empty, since the tests only read the rows and check none of these callbacks.
         */
        @Override protected void onSessionUpdated(RecentContact session) { }
        @Override protected void onNotify(Long ts, String msg) { }
        @Override protected void setNetBarVisible(boolean visible) { }
        @Override protected void setLoadingVisible(boolean visible) { }
        @Override protected void onSessionTypeChanged() { }
        @Override protected void reloadContent() { }
    }

    /**
     * Attached in logIn and handed to each holder as its presenter.
     */
    private Presenter presenter;
    /**
     * Parent view handed to each holder's constructor.
     */
    private FrameLayout parent;

    @Before
    public void logIn() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        AppContextHolder.setSessionId(0L); // no one logged in yet, as at a start
        ServiceManager.init(app);
        LoginSession session = new LoginSession(2);
        session.userInfo = new UserInfo();
        session.userInfo.uid = SELF;
        // From here on, the auth info carries SELF as the user's uid.
        ServiceManager.getInstance().setAuthInfo(session);

        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        presenter = new Presenter();
        // commitNow attaches the presenter at once, so it is in place before any row is bound.
        activity.getSupportFragmentManager().beginTransaction().add(presenter, "rows").commitNow();
        parent = new FrameLayout(activity);
    }

    /**
     * Every session built here has a TEXT message "hi" with update time 100; only the id, type and
     * sender vary.
     */
    private static RecentContact session(long id, String type, long from) {
        RecentContact session = new RecentContact();
        session.setSessionId(id);
        session.setSessionType(type);
        session.setFrom(from);
        session.setMsgType("TEXT");
        session.setContent("hi");
        session.setUpdateTime(100);
        return session;
    }

    /**
     * Also works on an already bound holder: initViews runs again, then onBind. Idling the main
     * looper lets posted work land before the views are read.
     */
    private static <H extends RecentContactHolder> H bind(H holder, RecentContact session) {
        holder.initViews();
        holder.onBind(session);
        shadowOf(Looper.getMainLooper()).idle();
        return holder;
    }

    @Test
    public void aMutedTeamShowsItsMuteIconForTheCountAndAMentionLeadsThePreview() {
        // A team session of type T whose last message is one's own, with three unread.
        RecentContact team = session(5, "T", SELF);
        team.setUnreadCount(3);
        // With both flags set, the row is expected to hide the count, show the no-disturb icon and
        // put the mention label before the preview.
        EntityFlags.addFlag4(team);
        EntityFlags.addFlag2(team);

        MentionRecentHolder row = bind(new MentionRecentHolder(presenter, parent), team);

        assertEquals(View.GONE, row.unreadView.getVisibility());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.no_disturb).getVisibility());
        assertEquals("[有人@我]hi", row.messageView.getText().toString());

        // Clearing both flags and rebinding the same holder must undo all three changes, so the
        // count shows 3 again.
        EntityFlags.removeFlag4(team);
        EntityFlags.removeFlag2(team);
        bind(row, team);
        assertEquals("3", row.unreadView.getText().toString());
        assertEquals(View.GONE, row.itemView.findViewById(R.id.no_disturb).getVisibility());
        assertEquals("hi", row.messageView.getText().toString());
    }

    @Test
    public void ownLastMessageReadsAsReadOnceThePeerMarksItAndADraftWins() {
        // A chat session of type C whose last message was sent by SELF, so the row shows a send
        // status.
        RecentContact chat = session(9, "C", SELF);
        RecentMessageHolder row = bind(new RecentMessageHolder(presenter, parent), chat);
        // Before any read mark, the status shows the sent icon.
        assertEquals(R.drawable.message_send_ok, shadowOf(row.statusView.getDrawable()).getCreatedFromResId());

        // what /notify/msg/mark delivers
        presenter.getRepositories().getMessageRepo().handleIndexUpdate("{\"sessionId\":9,\"sessionType\":\"C\",\"index\":100}");
        // The mark above carries index 100, the same value session() sets as update time. The
        // draft is saved under the same session id, 9.
        presenter.getRepositories().getMessageRepo().saveDraft(9, "later");
        bind(row, chat);
        // After the mark, the status turns to the read icon; the draft replaces the preview with
        // its label and text.
        assertEquals(R.drawable.message_readed, shadowOf(row.statusView.getDrawable()).getCreatedFromResId());
        assertEquals("[草稿]later", row.messageView.getText().toString());
    }
}
