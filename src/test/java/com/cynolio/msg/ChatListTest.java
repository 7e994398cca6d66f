package com.cynolio.msg;

import android.app.Application;
import android.content.Intent;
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
import static org.robolectric.Shadows.shadowOf;

/**
 * M3 / M4: opening a 1:1 chat lists its stored messages oldest first, each in the bubble of its kind
 * and side; a sent text joins the bottom once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatListTest {

    private static final long ME = 7;
    private static final long PEER = 42;

    private static Message2 message(Message2 m, long from, long createTime) {
        m.setFrom(from);
        m.setCreateTime(createTime);
        m.setMsgStatus(3);
        return m;
    }

    @Test
    public void chatListsStoredMessagesOldestFirstAndASentTextOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        ServiceManager.init(app);
        LoginSession login = new LoginSession(2);
        login.userInfo = new UserInfo();
        login.userInfo.setUid(ME);
        ServiceManager.getInstance().setAuthInfo(login);
        MessageRepo repo = ServiceManager.getInstance().getMessageRepo();
        AudioAttachment audio = new AudioAttachment();
        audio.setPath("/sdcard/a.aac");
        audio.setDuration(3000);
        repo.saveLocalMessage(message(MessageFactory.createTextMessage(PEER, SessionType.C, "second"), ME, 2000));
        repo.saveLocalMessage(message(MessageFactory.createAudioMessage(PEER, SessionType.C, audio), PEER, 3000));
        repo.saveLocalMessage(message(MessageFactory.createTextMessage(PEER, SessionType.C, "first"), PEER, 1000));
        repo.saveLocalMessage(message(MessageFactory.createTipMessage(PEER, SessionType.C, "tip"), PEER, 4000));

        Intent intent = new Intent(app, P2PMessageActivity.class)
                .putExtra("account", PEER).putExtra("type", SessionType.C);
        P2PMessageActivity activity = Robolectric.buildActivity(P2PMessageActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.messageListView);
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getItemCount() < 4); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);

        List<Class<?>> bubbles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            bubbles.add(list.getChildViewHolder(list.getChildAt(i)).getClass());
        }
        assertEquals(List.of(LeftTextHolder.class, RightTextHolder.class, LeftAudioHolder.class, TipHolder.class), bubbles);

        // M4: a sent text shows once, at the bottom, as the user's own bubble
        ((android.widget.EditText) activity.findViewById(R.id.editTextMessage)).setText("hello");
        activity.findViewById(R.id.buttonSendMessage).performClick();
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(MsgType.TEXT.ordinal() * 2 + 1, list.getAdapter().getItemViewType(4));
    }
}
