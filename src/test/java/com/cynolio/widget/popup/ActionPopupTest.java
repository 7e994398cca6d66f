package com.cynolio.widget.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActionPopupTest {

    @Test
    public void tappingAnItemClosesTheMenuAndHandsOverThatItemsType() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout anchor = new FrameLayout(activity);
        activity.setContentView(anchor);
        List<Integer> picked = new ArrayList<>();
        ActionPopup popup = new ActionPopup(activity, Arrays.asList(
                new ActionPopupItem(6, "add"),
                new ActionPopupItem(5, "remove")),
                item -> picked.add(item.getType()));
        popup.show(anchor);

        ((ViewGroup) popup.getContentView()).getChildAt(1).performClick();
        assertEquals(Arrays.asList(5), picked);
        assertFalse(popup.isShowing());
    }
}
