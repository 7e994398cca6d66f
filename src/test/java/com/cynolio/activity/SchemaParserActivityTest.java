/*
 * Opens SchemaParserActivity with an empty "content" extra and checks that it finishes during
 * setup, having shown the scan_fail string as its latest toast.
 */
package com.cynolio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.cynolio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A scanned or pasted link (Q2/Q3) without content is not queried: the parser closes with the scan-fail notice. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SchemaParserActivityTest {

    @Test
    public void emptyScanClosesWithTheFailNotice() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, SchemaParserActivity.class).putExtra("content", "");

        // setup() runs the full start-up, so the finish and the toast must both happen within
        // those callbacks for the assertions to see them.
        SchemaParserActivity activity = Robolectric.buildActivity(SchemaParserActivity.class, intent).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.scan_fail), ShadowToast.getTextOfLatestToast());
    }
}
