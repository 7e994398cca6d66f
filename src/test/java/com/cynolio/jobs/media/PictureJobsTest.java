/*
 * Drives real screens through Robolectric, using the StandIn helpers for sign-up, opening started
 * activities and waiting. The first test opens My QR from the message tab's menu and saves the
 * code to the phone's picture folder. The second test builds a one-photo album and walks the team
 * avatar flow from the team chat down to the crop screen. It then checks the image the team
 * records on the server. Each test runs with shared storage marked as mounted and closes
 * everything StandIn opened afterwards.
 */
package com.cynolio.jobs.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.cynolio.R;
import com.cynolio.activity.TeamInfoActivity;
import com.cynolio.common.storage.StorageUtils;
import com.cynolio.imagepicker.video.MediaFolderTest;
import com.cynolio.service.session.ServiceManager;
import com.cynolio.start.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/** Pictures the app writes or sends (shared/jobs.md Q1, X1), from the start against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureJobsTest {

    @Before
    public void start() {
        // Fails early if the backend the tests need is not reachable.
        StandIn.requireRunning();
        // the phone's shared storage is mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Setting the state alone tells no one; the broadcast lets the app's storage listeners see
        // the card as mounted.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
    }

    @After
    public void close() {
        StandIn.closeAll();
    }

    /** Q1: My QR, from the message tab's "+" menu, saved to the phone lands in the picture folder, with its toast. */
    @Test
    public void myQrIsSavedIntoThePictureFolder() throws Exception {
        Activity welcome = StandIn.signUp(StandIn.newMobile(), "Ann");
        welcome.findViewById(R.id.right_action).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView()).getChildAt(3).performClick();
        Activity myQr = StandIn.open(shadowOf(welcome).getNextStartedActivity());
        // The QR image loads asynchronously; saving before it is drawn would have nothing to
        // write.
        StandIn.until(() -> ((ImageView) myQr.findViewById(R.id.qr_code)).getDrawable() != null);
        // scrolled to, as a person swipes on the default screen, the button shows whole
        View save = myQr.findViewById(R.id.save_to_phone);
        // Passing true asks for an immediate scroll, and idling the main looper lets the scroll
        // finish before visibility is measured.
        save.requestRectangleOnScreen(new Rect(0, 0, save.getWidth(), save.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        Rect onScreen = new Rect();
        assertTrue(save.getGlobalVisibleRect(onScreen) && save.getHeight() > 0);
        // A visible height equal to the full height means no part of the button is cut off.
        assertEquals(save.getHeight(), onScreen.height());
        save.performClick();

        File folder = new File(StorageUtils.PictureDir.getPictureSubDir());
        // The save runs off the click, so the test polls until the folder holds a file.
        StandIn.until(() -> folder.list().length > 0);
        File[] saved = folder.listFiles();
        // Exactly one file proves a single save with no leftovers.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName(), saved[0].getName().endsWith("_qr_code.jpg"));
        // The file must decode as an image with a positive width, not just exist.
        assertTrue(BitmapFactory.decodeFile(saved[0].getPath()).getWidth() > 0);
        // The success toast can come after the file is written, so it is polled as well.
        StandIn.until(() -> myQr.getString(R.string.saved).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * X1, T5: a photo of the album, picked for Ann's team's avatar, shows on the crop screen, and the crop its OK
     * returns reaches the object store and the team.
     */
    @Test
    public void anAvatarPickedFromTheAlbumAndCroppedReachesTheObjectStore() throws Exception {
        // the album holds one photo
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 800x600 photo, wider than tall, so the square check at the end can tell the crop
            // from the original.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The fake store's list is static and shared between tests, so it is cleared before the
        // single row is added.
        MediaFolderTest.FakeMediaStore.images.clear();
        // The row gives name, path, size, width, height, MIME type, date in seconds and a last
        // value this fake store defines.
        MediaFolderTest.FakeMediaStore.images.add(new Object[] {"beach.jpg", photo.getPath(), photo.length(), 800, 600,
                "image/jpeg", System.currentTimeMillis() / 1000, 1});
        // Registering the provider under MediaStore.AUTHORITY sends the album's media queries to
        // this fake store.
        Robolectric.setupContentProvider(MediaFolderTest.FakeMediaStore.class, MediaStore.AUTHORITY);

        Activity welcome = StandIn.signUp(StandIn.newMobile(), "Ann");
        // Creates the team "Surfers" with an empty member list and keeps its id for the database
        // check at the end.
        long tid = StandIn.await(ServiceManager.getInstance().getTeamRepo().fetchTeams(List.of(), "Surfers", null)).getData().getTid();
        RecyclerView sessions = welcome.findViewById(R.id.recycler_view);
        StandIn.until(() -> sessions.getChildCount() > 0);
        // The first session in the list is taken to be the new team's chat.
        sessions.getChildAt(0).performClick();
        Activity team = StandIn.open(shadowOf(welcome).getNextStartedActivity());
        StandIn.pause(1000);
        team.findViewById(R.id.right_action).performClick();
        Activity settings = StandIn.open(shadowOf(team).getNextStartedActivity());
        // The click is repeated inside the wait until an activity start is recorded, so a click
        // that starts nothing yet is retried.
        StandIn.until(() -> { settings.findViewById(R.id.team_info).performClick(); return shadowOf(settings).peekNextStartedActivity() != null; });
        TeamInfoActivity info = (TeamInfoActivity) StandIn.open(shadowOf(settings).getNextStartedActivity());
        info.findViewById(R.id.team_head_layout).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Picks the option by its visible text in the sheet's view tree.
        StandIn.tap(sheet.getWindow().getDecorView(), info.getString(R.string.select_from_album));

        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        Activity album = StandIn.open(pick.intent);
        // the album asks to read the photos; Ann allows it
        ShadowActivity.PermissionsRequest read = shadowOf(album).getLastRequestedPermission();
        shadowOf(album.getApplication()).grantPermissions(read.requestedPermissions);
        album.onRequestPermissionsResult(read.requestCode, read.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        RecyclerView grid = StandIn.find(album.getWindow().getDecorView(), RecyclerView.class);
        StandIn.until(() -> grid.getChildCount() > 0);
        // the photo's thumbnail
        ((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(album).getNextStartedActivityForResult();
        Activity cropping = StandIn.open(crop.intent);
        View ok = cropping.findViewById(R.id.btn_ok);
        // OK is only clicked once it is enabled, which the test takes as the crop image being
        // ready.
        StandIn.until(ok::isEnabled);
        assertTrue(((ImageView) cropping.findViewById(R.id.cv_crop_image)).getDrawable() != null);
        ok.performClick();
        StandIn.until(cropping::isFinishing);
        // Robolectric does not hand results between activities, so the crop screen's result is
        // passed to the album by hand, and the album's to the team screen.
        shadowOf(album).receiveResult(crop.intent, shadowOf(cropping).getResultCode(), shadowOf(cropping).getResultIntent());
        assertTrue(album.isFinishing());
        shadowOf(info).receiveResult(pick.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());

        // The upload and team update run asynchronously; the icon URL appears in the local team
        // record once they are done.
        StandIn.until(() -> !TextUtils.isEmpty(ServiceManager.getInstance().getDatabase().getSessionDao().getTeamSync(tid).getIcon()));
        String icon = ServiceManager.getInstance().getDatabase().getSessionDao().getTeamSync(tid).getIcon();
        HttpURLConnection get = (HttpURLConnection) new URL(icon).openConnection();
        assertEquals(200, get.getResponseCode());
        Bitmap stored = BitmapFactory.decodeStream(get.getInputStream());
        // the square crop, not the 800x600 photo
        assertEquals(stored.getWidth(), stored.getHeight());
    }
}
