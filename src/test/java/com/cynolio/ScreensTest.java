/*
 * Opens every listed activity with the extras it reads, and attaches every listed fragment to a
 * bare themed host. Each crash is collected into one list, so a single run reports all failing
 * screens instead of stopping at the first. First, startModules brings up the app's singletons,
 * saves a logged-in session, and stores a user and a team in the local database, so screens that
 * read them find data. Rows from activities() become Intents and fragments come from the factories
 * in fragments(). cause() reduces each Throwable to its root and the first app frame for the
 * report.
 */
package com.cynolio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.cynolio.activity.*;
import com.cynolio.base.AppContextHolder;
import com.cynolio.base.AppPaths;
import com.cynolio.base.core.BaseInitializer;
import com.cynolio.base.permission.PermissionArgs;
import com.cynolio.base.permission.PermissionHandlerRegistry;
import com.cynolio.base.util.DensityUtils;
import com.cynolio.biz.redpacket.activity.RedpacketCreateActivity;
import com.cynolio.biz.redpacket.activity.RedpacketOpenActivity;
import com.cynolio.biz.redpacket.activity.RedpacketOpenedActivity;
import com.cynolio.biz.transfer.TransferCreateActivity;
import com.cynolio.biz.transfer.TransferDetailActivity;
import com.cynolio.biz.wallet.activity.*;
import com.cynolio.biz.wallet.fragment.*;
import com.cynolio.camera.CaptureActivity;
import com.cynolio.camera.MessageDialogFragment;
import com.cynolio.common.activity.ActivityTracker;
import com.cynolio.common.permission.PermissionUI;
import com.cynolio.common.storage.StorageUtils;
import com.cynolio.emoji.EmojiInitializer;
import com.cynolio.friends.*;
import com.cynolio.msg.P2PMessageActivity;
import com.cynolio.msg.TeamMessageActivity;
import com.cynolio.pick.*;
import com.cynolio.service.entity.TeamApply;
import com.cynolio.service.entity.msg.SessionType;
import com.cynolio.service.picker.PickerIntents;
import com.cynolio.team.ui.TeamListFragment;
import com.cynolio.team.ui.TeamSearchFragment;
import com.cynolio.trust.*;
import com.cynolio.ui.contacts.book.AddressBookFragment;
import com.cynolio.helper.PermissionDialogHandler;
import com.cynolio.imagepicker.ImagePickerManager;
import com.cynolio.imagepicker.ui.*;
import com.cynolio.loc.LocationLauncher;
import com.cynolio.model.MediaFile;
import com.cynolio.notification.NotificationSetup;
import com.cynolio.payment.yeepay.YeepayWebView;
import com.cynolio.pick.PickTeamMemberFragment;
import com.cynolio.pick.PickTeamMemberFragment2;
import com.cynolio.pick.base.PickBaseFragment;
import com.cynolio.qrcode.android.QrCodeActivity;
import com.cynolio.register.ui.*;
import com.cynolio.service.entity.AddFriendInfo;
import com.cynolio.service.entity.Announcement;
import com.cynolio.service.entity.FriendSource;
import com.cynolio.service.entity.LoginSession;
import com.cynolio.service.entity.MergedContact;
import com.cynolio.service.entity.Message2;
import com.cynolio.service.entity.TeamClub;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.entity.UserInfo;
import com.cynolio.service.entity.attach.TransferMessage;
import com.cynolio.service.model.ActionRequest;
import com.cynolio.service.model.RedPacket;
import com.cynolio.service.model.RedpacketType;
import com.cynolio.service.model.SelectionModel;
import com.cynolio.service.model.SelectionModel.SelectionKey;
import com.cynolio.service.viewmodel.ForwardViewModel;
import com.cynolio.service.model.TransferItem;
import com.cynolio.service.session.ServiceManager;
import com.cynolio.team.ui.TeamAnnounceDetailFragment;
import com.cynolio.team.ui.TeamMemberSearchFragment;
import com.cynolio.ui.contacts.book.MyQrFragment;
import com.cynolio.video.GLVideoActivity;
import com.cynolio.webview.FullScreenWebViewActivity;
import com.cynolio.webview.WebViewActivity;
import com.cynolio.webview.fragment.TitlelessWebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every activity of the manifest, and every fragment, opens with the views its code looks up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreensTest {

    /**
     * The ids shared by extras, the saved session, the database rows and every fixture, so that a
     * screen looking one up from another finds a match; for example, team() is owned by USER, and
     * user() has uid USER.
     */
    private static final long TEAM = 1001, USER = 2002;

    /** Each activity with the extras its onCreate reads, as key, value pairs. */
    private static List<Object[]> activities() {
        // A club with only its tid set, enough for TeamClubEditActivity.
        TeamClub club = new TeamClub();
        club.setTid(TEAM);
        // One picked image shared by the image preview rows. It is an ArrayList, which is
        // Serializable, so the extras loop can store it with putSerializable.
        ArrayList<MediaFile> images = new ArrayList<>(Arrays.asList(new MediaFile("/sdcard/DCIM/a.jpg")));
        // The apply is filled with team, applier, message and source, so the detail screen has
        // each field to show.
        TeamApply apply = new TeamApply(0);
        apply.setTid(TEAM);
        apply.setApplierUserInfo(user());
        apply.setMsg("hi");
        apply.setSourceType(FriendSource.QR);
        TeamClub game = game();
        // Row layout: element 0 is either an activity class or a ready Intent (the picker row),
        // followed by complete key, value pairs. Each value must be Parcelable or Serializable.
        // The extras loop runs outside the try, so an odd-length row or any other value type
        // throws and ends the whole test instead of being recorded.
        return Arrays.asList(
                row(WelcomeActivity.class), row(AddFriendActivity.class), row(AddressBookActivity.class),
                row(BusinessCardActivity.class, "account", USER), row(GameWebViewActivity.class, "data", game),
                row(GlobalSearchActivity.class), row(NewFriendsActivity.class),
                row(P2PSettingActivity.class, "session_id", USER, "session_type", SessionType.C),
                row(PickerIntents.newPickIntent(RuntimeEnvironment.getApplication(), R.string.pick_biz_start_team_talk, 1, 20, "tip")),
                row(SchemaParserActivity.class, "content", "text"), row(SuspensionActivity.class),
                row(TeamApplyActivity.class), row(TeamApplyDetailActivity.class, "data", apply),
                row(TeamBusinessCardActivity.class, "account", TEAM, "data", USER),
                row(TeamMemberListActivity.class, "EXTRA_ID", TEAM, "EXTRA_DATA", true),
                row(TeamSettingActivity.class, "session_id", TEAM), row(TeamsActivity.class),
                row(P2PMessageActivity.class, "account", USER, "type", SessionType.C),
                row(TeamMessageActivity.class, "account", TEAM, "type", SessionType.T),
                row(AccountSafeActivity.class), row(ChangeMobileActivity.class), row(ConfirmPwdActivity.class),
                row(FeedbackActivity.class),
                row(FriendApplyDetailActivity.class, "data", new MergedContact(new AddFriendInfo(), user(), null)),
                row(FullTextMessageActivity.class, "data", "text"),
                row(ModifyNickActivity.class), row(MultiLanguageActivity.class), row(MyQrActivity.class),
                row(NotificationSettingsActivity.class), row(SelectCountryActivity.class),
                row(SelfBusinessActivity.class), row(SettingsActivity.class), row(SetupInfoActivity.class),
                row(TeamAnnounceDialogActivity.class, "data", new Announcement(USER, "notice", null, "2024-01-01")),
                row(TeamClubAddActivity.class, "data", TEAM),
                row(TeamClubEditActivity.class, "data", club),
                row(TeamClubListActivity.class, "data", TEAM),
                row(TeamInfoActivity.class, "data", team(), "type", true),
                row(TeamIntroEditActivity.class, "session_id", TEAM, "data", "intro", "extra_action", true),
                row(TeamJoinApplyActivity.class, "session_id", TEAM, "type", FriendSource.CARD, "data", "r1"),
                row(TeamPropertySettingActivity.class, "data", TEAM, "type", 0, "value", "team"),
                row(TrustWebViewActivity.class, "url", "about:blank"),
                row(VerifyFriendActivity.class, "account", USER, "source", FriendSource.QR),
                row(RedpacketCreateActivity.class, "KEY_P2P", true, "KEY_TOUID", USER),
                row(RedpacketOpenActivity.class, "uid", USER, "id", "rp1", "name", "blessing",
                        "type", RedpacketType.TYPE_RANDOM.getType(), "message", new Message2()),
                row(RedpacketOpenedActivity.class, "data", RedPacket.toDetail(new RedPacket()), "extra_team", false),
                row(TransferCreateActivity.class, "touid", USER),
                row(TransferDetailActivity.class, "item", new TransferItem(new Message2(), new TransferMessage.PlainTransferMessage("{\"uid\":1,\"amount\":100,\"note\":\"n\"}"))),
                row(WalletCashOutYeepayActivity.class), row(WalletIndexActivity.class),
                row(WalletInfoActivity.class, "bind", true), row(WalletRechargeActivity.class),
                row(YeepayWebView.class, "url", "about:blank"),
                row(LocationLauncher.class),
                row(PermissionUI.class, "permission.permissions", new String[]{Manifest.permission.CAMERA}),
                row(ImageCropActivity.class), row(ImageGridActivity.class),
                row(ImagePreviewActivity.class, "extra_image_items", images, "selected_image_position", 0),
                row(ImagePreviewDelActivity.class, "extra_image_items", images, "selected_image_position", 0),
                row(ImagePreviewRetakeActivity.class, "extra_image_items", images, "selected_image_position", 0),
                row(ImageTakeActivity.class),
                row(RemoteImagePreviewActivity.class, "extra_image_items", images, "selected_image_position", 0),
                row(QrCodeActivity.class), row(CaptureActivity.class),
                row(GLVideoActivity.class, "uri", Uri.parse("file:///sdcard/a.mp4")),
                row(FullScreenWebViewActivity.class, "url", "about:blank"),
                row(WebViewActivity.class, "url", "about:blank"));
    }

    /** Each fragment through its own factory. */
    private static List<Callable<Object>> fragments() {
        // Each fragment is a Callable, so construction runs inside the try of everyScreenOpens and
        // a throwing factory is recorded under the name "fragment". A factory may return a support
        // Fragment or a framework DialogFragment. Anything else fails the cast in the loop and is
        // recorded too.
        return Arrays.asList(WalletIndexLoadingFragment::newInstance, WalletIndexOpenedFragment::newInstance,
                WalletIndexRetryFragment::newInstance, WalletIndexToOpenFragment::newInstance,
                () -> WalletInfoFragment.newInstance("name", "110101199001011234"), WalletLoadingFragment::newInstance,
                WalletOpenAccountFragment::newInstance, WalletRetryFragment::newInstance,
                () -> MessageDialogFragment.newInstance("message"), MeFragment::newInstance,
                () -> PickTeamMemberFragment.newInstance(ActionRequest.atTeamMember(0, SelectionKey.of(TEAM))),
                () -> PickTeamMemberFragment2.create(ActionRequest.atTeamMember(0, SelectionKey.of(TEAM))),
                PasswordLoginFragment::newInstance, PhoneRegisterFragment::new, SelectCountryFragment::newInstance,
                SetupInfoFragment::newInstance, SetupNickFragment::newInstance,
                () -> VerifyCodeFragment.newInstance("13800000000", "key", true),
                () -> TeamAnnounceDetailFragment.newInstance(new Announcement(USER, "notice", null, "2024-01-01")),
                () -> TeamMemberSearchFragment.newInstance(TEAM), MyQrFragment::newInstance,
                () -> TitlelessWebViewFragment.createWithArguments(args("url", "about:blank")),
                FriendsFragment::newInstance, GlobalSearchFragment::newInstance, MessageListFragment::observeLoginState,
                () -> PickSearchBaseFragment.create(PickContactFragment.class, ActionRequest.pickFriend(0)),
                () -> PickFriendFragment.newInstance(ActionRequest.pickFriend(0)),
                () -> PickMultiRecentFragment.newInstance(ActionRequest.forward(0)),
                () -> PickRecentFragment.newInstance(ActionRequest.forward(0)),
                () -> PickSearchBaseFragment.create(PickSessionFragment.class, ActionRequest.forward(0)),
                () -> PickTeamFragment.create(ActionRequest.pickTeam(0)),
                TeamListFragment::newInstance, TeamSearchFragment::newInstance, HomeFragment::newInstance,
                () -> WebGameFragment.newInstance(args("data", game())), () -> WebVoiceFragment.newInstanceWithArgs(args("url", "about:blank")),
                () -> AddressBookFragment.newInstance(true));
    }

    @Test
    public void everyScreenOpens() {
        // The application Robolectric creates from @Config, a plain Application, so nothing of the
        // app starts until startModules runs.
        Application app = RuntimeEnvironment.getApplication();
        // Must run before activities() is evaluated on the next lines, because the picker row
        // calls PickerIntents.newPickIntent, which needs the activity class that startModules
        // sets.
        startModules(app);
        // the picked image that ImageCropActivity crops
        ImagePickerManager.getInstance().setSelected(new MediaFile("/sdcard/DCIM/a.jpg"), true);
        // Failures are gathered and asserted once at the end, so one broken screen does not hide
        // the others.
        List<String> failures = new ArrayList<>();
        for (Object[] row : activities()) {
            // The picker Intent already names its component, from the class set through
            // PickerIntents.setActivityClass. The other rows get an explicit Intent built from
            // their class.
            Intent intent = row[0] instanceof Intent ? (Intent) row[0] : new Intent(app, (Class<?>) row[0]);
            Bundle extras = new Bundle();
            // i walks the pairs: a row of length 5 gives keys at 1 and 3, with values at 2 and 4.
            for (int i = 1; i < row.length; i += 2) {
                // Parcelable is checked first, so a value that is both is stored as parcelable. A
                // Uri or a TeamClub goes through putParcelable if Parcelable; a Long id, a String,
                // a String[] or a boolean goes through putSerializable.
                if (row[i + 1] instanceof Parcelable) {
                    extras.putParcelable((String) row[i], (Parcelable) row[i + 1]);
                } else {
                    extras.putSerializable((String) row[i], (Serializable) row[i + 1]);
                }
            }
            try {
                @SuppressWarnings("unchecked")
                Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
                // setup() drives create, start, post-create, resume and visible, so a crash in any
                // of those callbacks lands in the catch.
                Robolectric.buildActivity(type, intent.putExtras(extras)).setup();
            } catch (Throwable t) {
                failures.add(intent.getComponent().getShortClassName() + ": " + cause(t));
            }
        }
        for (Callable<Object> factory : fragments()) {
            // Stays "fragment" when the factory itself throws, since the class is not known yet.
            String name = "fragment";
            try {
                Object fragment = factory.call();
                name = fragment.getClass().getSimpleName();
                // Each fragment gets its own new host, so no fragment sees another's leftover
                // state.
                ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
                // The theme is set before setup(), so it is already in place when the host's
                // onCreate builds its window and the fragment's views inflate against it.
                controller.get().setTheme(R.style.AppTheme);
                AppCompatActivity host = controller.setup().get();
                // The ForwardViewModel is scoped to the host activity and must hold content before
                // the fragment is added, because commitNow runs the fragment's create callbacks
                // immediately.
                if (fragment instanceof PickBaseFragment) {
                    // What PickBizActivity, their host, hands them.
                    ViewModelProviders.of(host).get(ForwardViewModel.class).setContent(new SelectionModel(null));
                }
                if (fragment instanceof Fragment) {
                    // commitNow runs the transaction synchronously, so a crash in the fragment's
                    // lifecycle is thrown here inside the try. android.R.id.content is the host's
                    // root container.
                    host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, (Fragment) fragment).commitNow();
                } else {
                    ((android.app.DialogFragment) fragment).show(host.getFragmentManager(), name);
                    host.getFragmentManager().executePendingTransactions();
                }
            } catch (Throwable t) {
                failures.add(name + ": " + cause(t));
            }
        }
        // The message lists each failing screen on its own line as "Name: root cause at first app
        // frame".
        assertTrue(failures.size() + " screens fail:\n" + String.join("\n", failures), failures.isEmpty());
    }

    /** What EasyChatApplication.initModules sets up before any screen (push and the float window aside). */
    private static void startModules(Application app) {
        AppContextHolder.init(app);
        // as BaseApplication does (AppPaths.init is package-private)
        AppPaths.dataDir = app.getFilesDir().getAbsolutePath();
        AppPaths.cacheDir = app.getCacheDir().getAbsolutePath();
        StorageUtils.init(app, "easyChat");
        BaseInitializer.init(app);
        // Permission requests started by the app open this PermissionUI intent.
        PermissionArgs.setIntent(new Intent(app, PermissionUI.class));
        PermissionHandlerRegistry.register(new PermissionDialogHandler());
        // A returning user: the saved session that ServiceManager restores, as after a login.
        LoginSession session = new LoginSession(2);
        session.loginToken = "token";
        session.userInfo = user();
        LoginSession.save(session);
        ServiceManager.init(app);
        // Both callbacks are left empty, so state changes and kicks during the run only reach this
        // listener and do nothing.
        ServiceManager.getInstance().setListener(new ServiceManager.AuthListener() {
            @Override
            public void onStateChanged(boolean isBound) {
                // the app shows or hides its float window here, which is left out
            }

            @Override
            public void onKicked(int code) {
            }
        });
        // Runs the work that ServiceManager.init posted to the main looper, so the database and
        // session are ready before the inserts below.
        shadowOf(Looper.getMainLooper()).idle();
        // the user's own record and a team of theirs in the local database, which the red packet screen shows as
        // its sender and the team chat opens
        ServiceManager.getInstance().getDatabase().getChatDao().insert(user());
        ServiceManager.getInstance().getDatabase().getSessionDao().insert(team());
        DensityUtils.init(app);
        ActivityTracker.getInstance().init(app);
        NotificationSetup.createInstance();
        EmojiInitializer.init(app);
        ClipboardMonitor.init(app);
        Initializer.init(app);
        // Sets the activity that PickerIntents targets; the picker row in activities() depends on
        // it.
        PickerIntents.setActivityClass(PickBizActivity.class);
    }

    /**
     * Builds a new UserInfo on each call, with uid USER and a nick, used for the session, the
     * database and several extras.
     */
    private static UserInfo user() {
        UserInfo user = new UserInfo();
        user.uid = USER;
        user.nick = "me";
        return user;
    }

    /**
     * Varargs turns the arguments straight into the row array that activities() lists.
     */
    private static Object[] row(Object... row) {
        return row;
    }

    /**
     * The team inserted into the database and passed to TeamInfoActivity, with tid TEAM and owner
     * USER.
     */
    private static TeamInfo team() {
        TeamInfo team = new TeamInfo();
        team.setTid(TEAM);
        team.setName("team");
        team.setOwner(USER);
        return team;
    }

    /**
     * The url is about:blank, so the web screens given this club load an empty page.
     */
    private static TeamClub game() {
        TeamClub game = new TeamClub();
        game.setTid(TEAM);
        game.setUrl("about:blank");
        return game;
    }

    /**
     * A single-entry argument Bundle for the factories that take one.
     */
    private static Bundle args(String key, Serializable value) {
        Bundle args = new Bundle();
        args.putSerializable(key, value);
        return args;
    }

    /**
     * Follows getCause to the innermost exception. From its trace it picks the first frame in a
     * com.cynolio class, falling back to the top frame, or null when the trace is empty. For
     * example, a wrapped NullPointerException thrown in an app onCreate reports as that exception
     * "at" the app frame rather than at framework code.
     */
    private static String cause(Throwable t) {
        while (t.getCause() != null) {
            t = t.getCause();
        }
        StackTraceElement at = t.getStackTrace().length > 0 ? t.getStackTrace()[0] : null;
        for (StackTraceElement e : t.getStackTrace()) {
            if (e.getClassName().startsWith("com.cynolio")) {
                at = e;
                break;
            }
        }
        return t + " at " + at;
    }
}
