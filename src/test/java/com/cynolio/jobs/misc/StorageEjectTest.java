/*
 * Checks that StorageUtils drops its log directory once external storage is reported as removed.
 * The card is first mounted and the directory must exist. Then the state flips to removed and the
 * removal broadcast is sent.
 */
package com.cynolio.jobs.misc;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.cynolio.common.storage.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** U6: once the card is removed (the system's broadcast names it by a file: URI) the app stops writing to it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StorageEjectTest {

    @Test
    public void removedCardLeavesNoLogDir() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With storage mounted, init is expected to set up the app's directories, log directory
        // included.
        StorageUtils.init(app, "easyChat");
        assertNotNull(StorageUtils.LogDir.getDir());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // The broadcast names the card by a file: URI, the form this test expects the system to
        // use.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.parse("file:///storage/sdcard")));
        // Idling the main looper delivers the broadcast to receivers before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(StorageUtils.LogDir.getDir());
    }
}
