/*
 * Robolectric tests of the action popup menu, whose rows are the direct children of the popup's
 * content view. Tapping a row must hand that item's type to the listener and close the popup. The
 * factory menus are checked for their row titles and types in order.
 */
package com.cynolio.widget.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cynolio.R;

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
        // The types are given out of order, 6 then 5, so the check proves the listener gets the
        // tapped item's type and not its position. The second child yields 5.
        ActionPopup popup = new ActionPopup(activity, Arrays.asList(
                new ActionPopupItem(6, "add"),
                new ActionPopupItem(5, "remove")),
                item -> picked.add(item.getType()));
        popup.show(anchor);

        ((ViewGroup) popup.getContentView()).getChildAt(1).performClick();
        assertEquals(Arrays.asList(5), picked);
        assertFalse(popup.isShowing());
    }

    /**
     * Reads each row's text in order and taps every row, so the listener sees every type in list
     * order. Every child is cast to TextView.
     */
    private static List<String> choices(ActionPopup popup, List<Integer> picked) {
        List<String> titles = new ArrayList<>();
        ViewGroup list = (ViewGroup) popup.getContentView();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i)).getText().toString());
            list.getChildAt(i).performClick();
        }
        return titles;
    }

    @Test
    public void theMenusOfferTheChoicesTheirScreensSwitchOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> picked = new ArrayList<>();
        // messages and contacts: 1 start a team talk, 2 add a friend, 3 scan, 4 my QR code
        assertEquals(Arrays.asList(activity.getString(R.string.pick_biz_start_team_talk),
                activity.getString(R.string.add_2_friend), "扫一扫", activity.getString(R.string.my_qr_code)),
                choices(ActionPopupFactory.create(activity, item -> picked.add(item.getType())), picked));
        // One pick per row, in row order, ties the types 1 to 4 to the four titles checked above.
        assertEquals(Arrays.asList(1, 2, 3, 4), picked);

        // team members: 5 remove members, 6 mute members, 7 add members
        picked.clear();
        // For the team member menu only the types are compared; the collected titles are not
        // checked.
        choices(ActionPopupFactory.createTeamMemberMenu(activity, item -> picked.add(item.getType())), picked);
        assertEquals(Arrays.asList(5, 6, 7), picked);
    }
}
