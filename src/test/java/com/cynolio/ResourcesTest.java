/*
 * Robolectric test that the app's layouts, ids, styles and strings resolve through R under a plain
 * Application.
 */
package com.cynolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;

/** The app's own resources, made by aapt into R, load under Robolectric. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    @Test
    public void inflatesTheWelcomeLayoutThroughTheGeneratedR() {
        Application app = RuntimeEnvironment.getApplication();
        // Wrapping in AppTheme gives the inflater the theme that the layout's attributes resolve
        // against; a null parent inflates the layout as its own root.
        View root = LayoutInflater.from(new ContextThemeWrapper(app, R.style.AppTheme))
                .inflate(R.layout.activity_welcome, null);
        assertTrue(root.findViewById(R.id.sub_container) instanceof FrameLayout);
        assertEquals("EasyChat", app.getString(R.string.app_name));
        // Requires the app's R and the com.cynolio.base R to give app_name the same id.
        assertEquals(com.cynolio.R.string.app_name, com.cynolio.base.R.string.app_name);
    }
}
