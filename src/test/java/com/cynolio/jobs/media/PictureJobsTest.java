package com.cynolio.jobs.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.cynolio.R;
import com.cynolio.common.storage.StorageUtils;
import com.cynolio.start.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** Pictures the app writes or sends (shared/jobs.md Q1, X1), from the start against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureJobsTest {

    @Before
    public void start() {
        StandIn.requireRunning();
        // the phone's shared storage is mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
    }

    @After
    public void close() {
        StandIn.closeAll();
    }

    /** Q1: My QR, reached from the message tab's "+" menu, is saved to the phone into the picture folder. */
    @Test
    public void myQrIsSavedIntoThePictureFolder() throws Exception {
        Activity welcome = StandIn.signUp(StandIn.newMobile(), "Ann");
        welcome.findViewById(R.id.right_action).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView()).getChildAt(3).performClick();
        Activity myQr = StandIn.open(shadowOf(welcome).getNextStartedActivity());
        StandIn.until(() -> ((ImageView) myQr.findViewById(R.id.qr_code)).getDrawable() != null);
        myQr.findViewById(R.id.save_to_phone).performClick();

        File folder = new File(StorageUtils.PictureDir.getPictureSubDir());
        StandIn.until(() -> folder.list().length > 0);
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName(), saved[0].getName().endsWith("_qr_code.jpg"));
        assertTrue(BitmapFactory.decodeFile(saved[0].getPath()).getWidth() > 0);
    }
}
