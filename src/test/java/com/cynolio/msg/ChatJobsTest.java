package com.cynolio.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynolio.R;
import com.cynolio.activity.P2PSettingActivity;
import com.cynolio.common.adpter.BaseRecyclerAdapter;
import com.cynolio.common.storage.StorageUtils;
import com.cynolio.service.entity.Message2;
import com.cynolio.service.repo.MessageRepo;
import com.cynolio.service.session.ServiceManager;
import com.cynolio.start.OtherPhone;
import com.cynolio.start.StandIn;
import com.cynolio.trust.HomeFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Chat jobs (shared/jobs.md M3, M10, M14/X3, M18) from the start, against the stand-in: Bob writes to Ann from his own
 * phone, which speaks to the stand-in over its own socket, while her chat with him is closed or while she is away.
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

    /** The first row of the message tab, once there is one. */
    private static View firstRow(Activity welcome) throws Exception {
        RecyclerView sessions = welcome.findViewById(R.id.recycler_view);
        StandIn.until(() -> sessions.getChildCount() > 0);
        return sessions.getChildAt(0);
    }

    /** The tip row that shows this text; its link tapped. */
    private static void tapLinkOf(Activity chat, String tip) throws Exception {
        StandIn.until(() -> StandIn.withText(chat.getWindow().getDecorView(), tip) != null);
        TextView row = (TextView) StandIn.withText(chat.getWindow().getDecorView(), tip);
        ((Spanned) row.getText()).getSpans(0, row.length(), ClickableSpan.class)[0].onClick(row);
    }

    /** M3, M10: Bob's texts, stored on Ann's phone before she opens her chat with him, are listed once each. */
    @Test
    public void aChatOpenedAfterMessagesArrivedListsEachOnce() throws Exception {
        Activity welcome = StandIn.signUp(ann, "Ann");
        long annId = ServiceManager.getInstance().getCurrentUserId();
        OtherPhone bob = OtherPhone.of(StandIn.newMobile(), "Bob");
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

    /**
     * M10: Ann, logged out (Me → 设置 → 退出登录) while Bob sent two texts and she one from her other phone, logs in
     * again on the same screen and sees 2 unread on his row and tab.
     */
    @Test
    public void unreadAfterAnOfflineSyncCountsOnlyTheOthersMessages() throws Exception {
        Activity welcome = StandIn.signUp(ann, "Ann");
        StandIn.logOut(welcome);
        OtherPhone annsOtherPhone = OtherPhone.of(ann, "Ann");
        OtherPhone bob = OtherPhone.of(StandIn.newMobile(), "Bob");
        bob.ask("/friend/add", "{\"fid\":" + annsOtherPhone.uid + "}");
        annsOtherPhone.say(bob.uid, "hi Bob");
        bob.say(annsOtherPhone.uid, "hi Ann");
        bob.say(annsOtherPhone.uid, "are you there");
        annsOtherPhone.closeBlocking();
        bob.closeBlocking();

        StandIn.typeCode(welcome, StandIn.askCode(welcome, ann));
        StandIn.until(() -> StandIn.shown(welcome) instanceof HomeFragment);
        TextView unread = firstRow(welcome).findViewById(R.id.unread_number_tip);
        StandIn.until(() -> unread.getVisibility() == View.VISIBLE);
        StandIn.pause(1000);
        assertEquals("2", unread.getText().toString());
        TabLayout tabs = welcome.findViewById(R.id.tab_layout);
        assertEquals("2", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.unread_text)).getText().toString());
    }

    /** M14, X3: a picture Bob sent, previewed and long-pressed, is saved into the picture folder, with its toast. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLongPressedPreviewSavesThePictureIntoThePictureFolder() throws Exception {
        // the phone's shared storage is mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
        Activity welcome = StandIn.signUp(ann, "Ann");
        long annId = ServiceManager.getInstance().getCurrentUserId();
        OtherPhone bob = OtherPhone.of(StandIn.newMobile(), "Bob");
        bob.ask("/friend/add", "{\"fid\":" + annId + "}");
        // Bob's phone puts the picture into the object store and sends its address
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        String url = System.getProperty("cynolio.server") + "/chat/" + UUID.randomUUID() + ".jpg";
        HttpURLConnection put = (HttpURLConnection) new URL(url).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.setRequestProperty("Content-Type", "image/jpeg");
        put.getOutputStream().write(jpeg.toByteArray());
        assertEquals(200, put.getResponseCode());
        JsonObject attach = new JsonObject();
        attach.addProperty("url", url);
        attach.addProperty("width", 400);
        attach.addProperty("height", 300);
        attach.addProperty("size", jpeg.size());
        attach.addProperty("ext", "jpg");
        JsonObject picture = new JsonObject();
        picture.addProperty("msgType", "IMAGE");
        picture.addProperty("attach", attach.toString());
        bob.send(annId, picture);
        bob.closeBlocking();

        View row = firstRow(welcome);
        StandIn.until(() -> row.findViewById(R.id.unread_number_tip).getVisibility() == View.VISIBLE);
        row.performClick();
        Activity chat = StandIn.open(shadowOf(welcome).getNextStartedActivity());
        StandIn.until(() -> chat.findViewById(R.id.msg_image_view) != null);
        View image = chat.findViewById(R.id.msg_image_view);
        while (!image.hasOnClickListeners()) {
            image = (View) image.getParent();
        }
        image.performClick();
        // the preview asks for the storage permission first; Ann allows it
        Activity ask = StandIn.open(shadowOf(chat).getNextStartedActivity());
        ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
        shadowOf(ask.getApplication()).grantPermissions(request.requestedPermissions);
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        Activity preview = StandIn.open(shadowOf(ask).getNextStartedActivity());
        StandIn.until(() -> preview.findViewById(R.id.pv_preview) != null
                && preview.findViewById(R.id.pv_preview).isLongClickable());
        preview.findViewById(R.id.pv_preview).performLongClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        StandIn.tap(menu.getWindow().getDecorView(), preview.getString(R.string.save_picture));

        // in the picture folder, not beside it
        File folder = new File(StorageUtils.PictureDir.getPictureSubDir());
        StandIn.until(() -> folder.list().length > 0);
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertEquals(400, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
        StandIn.until(() -> preview.getString(R.string.saved).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** M18: 阅后即焚 set to 5秒 in the chat's settings, then turned off through the link of its tip: the close tip shows. */
    @Test
    public void snapTurnedOffThroughItsTipShowsTheCloseTip() throws Exception {
        Activity welcome = StandIn.signUp(ann, "Ann");
        OtherPhone bob = OtherPhone.of(StandIn.newMobile(), "Bob");
        bob.ask("/friend/add", "{\"fid\":" + ServiceManager.getInstance().getCurrentUserId() + "}");
        bob.closeBlocking();
        P2PMessageActivity.start(welcome, bob.uid, null);
        Activity chat = StandIn.open(P2PMessageActivity.class);
        chat.findViewById(R.id.right_action).performClick();
        StandIn.open(P2PSettingActivity.class).findViewById(R.id.snap_chat).findViewById(R.id.item_toggle).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.snap_1).performClick();

        tapLinkOf(chat, chat.getString(R.string.set_message_snap_tips, chat.getString(R.string.five_second)));
        ShadowDialog.getLatestDialog().findViewById(R.id.snap_none).performClick();
        StandIn.until(() -> StandIn.withText(chat.getWindow().getDecorView(), chat.getString(R.string.close_snap_type)) != null);
    }

    /** M3: Ann writes to Bob, who is no friend of hers; the failed send's tip offers 添加好友, which makes them friends. */
    @Test
    public void theNotFriendTipsAddFriendMakesThemFriends() throws Exception {
        Activity welcome = StandIn.signUp(ann, "Ann");
        OtherPhone bob = OtherPhone.of(StandIn.newMobile(), "Bob");
        bob.closeBlocking();
        P2PMessageActivity.start(welcome, bob.uid, null);
        Activity chat = StandIn.open(P2PMessageActivity.class);
        ((EditText) chat.findViewById(R.id.editTextMessage)).setText("hi Bob");
        chat.findViewById(R.id.buttonSendMessage).performClick();

        tapLinkOf(chat, chat.getString(R.string.not_friend_tips1));
        StandIn.until(() -> ServiceManager.getInstance().getDatabase().getFriendDao().findFriendsSync(List.of(bob.uid)).size() == 1);
    }
}
