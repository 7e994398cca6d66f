package com.cynolio.start;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cynolio.EasyChatApplication;
import com.cynolio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (build/start.sh): Robolectric, the host, creates the manifest's Application and starts its launcher;
 * the storage permission is granted as a person taps "allow"; the first screen's visible texts are printed and
 * its picture is saved to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    @Test
    public void showTheFirstScreen() throws Exception {
        StandIn.requireRunning();
        assertTrue(RuntimeEnvironment.getApplication() instanceof EasyChatApplication);
        Activity launcher = StandIn.launch();

        assertFalse(launcher.isFinishing());
        View window = launcher.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        visibleTexts(window, texts);
        System.out.println("The first screen (" + launcher.getLocalClassName() + ") shows:");
        for (String text : texts) {
            System.out.println("  " + text);
        }
        // The bitmap takes the decor view's laid-out size; createBitmap throws if either size is
        // zero.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File png = new File("target/start-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Its picture: " + png.getAbsolutePath());
        // These checks come after the save, so the picture and the printed texts exist even when a
        // check fails.
        assertTrue(launcher.findViewById(R.id.sub_container).isShown());
        assertFalse(texts.isEmpty());
        StandIn.closeAll();
    }

    /** Each shown text, an empty field by its hint in brackets. */
    private static void visibleTexts(View view, List<String> texts) {
        // isShown is false when this view or any ancestor is not visible, so the whole subtree is
        // skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // For example, an empty EditText with the hint "phone" adds "[phone]", while an empty
            // plain TextView adds nothing.
            if (text.length() > 0) {
                texts.add(text.toString());
            } else if (view instanceof EditText && hint != null) {
                texts.add("[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
