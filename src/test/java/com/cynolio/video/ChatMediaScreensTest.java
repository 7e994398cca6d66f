/*
 * Robolectric tests of two chat media screens. The capture screen must finish with RESULT_OK and a
 * one-item list whose only entry is a photo, not a video, saved to a real file. The video screen
 * is started through GLVideoActivity.start from a plain activity. It must hide its play view once
 * it has a surface and the main looper has run, and show that view again after a tap on the video
 * area.
 */
package com.cynolio.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;

import com.cynolio.R;
import com.cynolio.camera.CaptureActivity;
import com.cynolio.model.MediaFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;

/** Taking a photo for the chat, and playing a chat video. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatMediaScreensTest {

    @Test
    public void tapTakesAPhotoForTheChat() {
        // Both permissions are granted on the shadow application before the activity is built, so
        // its setup already sees them as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // Robolectric creates no real surface, so the test hands the preview view's holder to the
        // surface callback itself, and does so before the capture tap.
        activity.surfaceCreated(((SurfaceView) activity.findViewById(R.id.preview_view)).getHolder());
        activity.findViewById(R.id.capture).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // getSerializableExtra returns a plain Serializable, so treating it as an ArrayList of
        // MediaFile is an unchecked cast.
        @SuppressWarnings("unchecked")
        ArrayList<MediaFile> items = (ArrayList<MediaFile>) shadowOf(activity).getResultIntent()
                .getSerializableExtra("extra_result_items");
        assertEquals(1, items.size());
        assertFalse(items.get(0).isVideo());
        // The photo must exist on disk at the path the result names, not just be listed.
        assertTrue(new File(items.get(0).getFilePath()).exists());
    }

    @Test
    public void videoPlaysAndATapPausesIt() {
        // The file itself need not exist. Robolectric's media player looks up the MediaInfo
        // registered for this data source, which here gives a duration of 5000 ms and a
        // preparation delay of 0.
        Uri uri = Uri.fromFile(new File("/sdcard/chat/v.mp4"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        // The screen is launched the way the chat would launch it. The intent it queued on the
        // caller is then fed to a second buildActivity, so the extras set by start reach the video
        // screen.
        GLVideoActivity.start(chat, uri, 5000);
        Intent started = shadowOf(chat).getNextStartedActivity();
        GLVideoActivity activity = Robolectric.buildActivity(GLVideoActivity.class, started).setup().get();

        // A Surface over a dummy texture stands in for the real one. Idling the main looper
        // afterwards runs whatever the screen posted, and only then is the play view expected to
        // be gone.
        activity.onSurfaceAvailable(new Surface(new SurfaceTexture(0)));
        ShadowLooper.idleMainLooper();
        View play = activity.findViewById(R.id.play);
        assertEquals(View.GONE, play.getVisibility());

        activity.findViewById(R.id.video_layout).performClick();
        assertEquals(View.VISIBLE, play.getVisibility());
    }
}
