package com.cynolio.jobs.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynolio.R;
import com.cynolio.activity.AddressBookActivity;
import com.cynolio.activity.BusinessCardActivity;
import com.cynolio.adapter.MainTabPagerAdapter;
import com.cynolio.friends.FriendsFragment;
import com.cynolio.service.session.ServiceManager;
import com.cynolio.start.ReadOnlyProvider;
import com.cynolio.start.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Contacts jobs C4 (verification), C9 (star and blacklist) and C11 (phone address book) through the screens. */
@RunWith(RobolectricTestRunner.class)
public class ContactScreenJobsTest {

    @Before
    public void start() {
        StandIn.requireRunning();
        // allowed on an earlier start, so the contacts tab asks no more
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    @After
    public void close() {
        StandIn.closeAll();
    }

    /** C4: a user who wants to be asked first gets the message typed on the verification screen. */
    @Test
    public void theVerificationMessageArrivesAsTyped() throws Exception {
        String carl = StandIn.newMobile();
        StandIn.signUp(carl, "Carl");
        ServiceManager service = ServiceManager.getInstance();
        assertTrue(StandIn.await(service.getUserRepo().setUserFlagRemote(service.getCurrentUserId(), true)));
        StandIn.signOut();

        Activity card = card(addFriendScreen(StandIn.signUp(StandIn.newMobile(), "Dan")), carl);
        Activity verify = StandIn.open(tap(card.findViewById(R.id.add_friend)));
        ((EditText) verify.findViewById(R.id.verify_message)).setText("hi Carl, Dan here");
        ((EditText) verify.findViewById(R.id.alias)).setText("CarlC");
        verify.findViewById(R.id.right_action).performClick();
        StandIn.until(verify::isFinishing);
        StandIn.signOut();

        Activity welcome = StandIn.launch();
        StandIn.typeCode(welcome, StandIn.askCode(welcome, carl));
        Activity newFriends = StandIn.open(tapRow(contacts(welcome), welcome.getString(R.string.feature_navi_new_friends)));
        StandIn.until(() -> row(newFriends.findViewById(R.id.recycler_view), "好友验证：hi Carl, Dan here") != null);
    }

    /** C9: the card shows the stored star and blacklist state, a tap changes it, and a starred friend is listed on top. */
    @Test
    public void starAndBlacklistOnTheCardAreStoredAndTheStarredFriendIsListedOnTop() throws Exception {
        String ann = StandIn.newMobile();
        StandIn.signUp(ann, "Ann");
        StandIn.signOut();
        Activity home = StandIn.signUp(StandIn.newMobile(), "Bob");
        Activity addFriend = addFriendScreen(home);
        Activity stranger = card(addFriend, ann);
        stranger.findViewById(R.id.add_friend).performClick();
        StandIn.until(stranger::isFinishing);

        Activity card = card(addFriend, ann);
        CompoundButton star = card.findViewById(R.id.star_switch);
        CompoundButton black = card.findViewById(R.id.black_switch);
        assertFalse(star.isChecked());
        assertFalse(black.isChecked());
        star.performClick();
        StandIn.until(() -> card.getString(R.string.join_star_list_success).equals(ShadowToast.getTextOfLatestToast()));
        black.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        StandIn.until(() -> card.getString(R.string.join_black_list_success).equals(ShadowToast.getTextOfLatestToast()));

        Activity again = card(addFriend, ann);
        assertTrue(((CompoundButton) again.findViewById(R.id.star_switch)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.black_switch)).isChecked());
        // the starred friend is listed in the top section as well as under its letter
        StandIn.until(() -> rows(contacts(home), "Ann") == 2);
    }

    /** C11: a registered contact links to their card, another is invited by SMS, and the empty label stays hidden. */
    @Test
    public void theAddressBookLinksARegisteredContactAndInvitesTheOthers() throws Exception {
        String carl = StandIn.newMobile();
        StandIn.signUp(carl, "Carl");
        long carlUid = ServiceManager.getInstance().getCurrentUserId();
        StandIn.signOut();
        String eve = StandIn.newMobile();
        PhoneBook.people = new String[][]{{"Carl C", carl.substring(0, 3) + " " + carl.substring(3, 7) + " " + carl.substring(7)},
                {"Eve", eve}};
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);

        Activity home = StandIn.signUp(StandIn.newMobile(), "Dan");
        // the address book goes up after the login's sync; the stand-in's matches come back
        StandIn.until(() -> !ServiceManager.getInstance().getDatabase().getAddressBookDao().findRegistered().isEmpty());
        Activity addFriend = addFriendScreen(home);
        Intent open = tap(addFriend.findViewById(R.id.addr_books));
        assertEquals(AddressBookActivity.class.getName(), open.getComponent().getClassName());
        Activity book = StandIn.open(open);
        RecyclerView list = book.findViewById(R.id.recycler_view);

        Intent cardOfCarl = tapRow(list, "Carl");
        assertEquals(BusinessCardActivity.class.getName(), cardOfCarl.getComponent().getClassName());
        assertEquals(carlUid, cardOfCarl.getLongExtra("account", 0));
        Intent invite = tapRow(list, "Eve");
        assertEquals(Intent.ACTION_SENDTO, invite.getAction());
        assertEquals("smsto:" + eve, invite.getDataString());
        assertNotEquals(View.VISIBLE, book.findViewById(R.id.empty).getVisibility());
    }

    /** From the main screen: the contacts tab, its add-friend row. */
    private static Activity addFriendScreen(Activity home) throws Exception {
        return StandIn.open(tapRow(contacts(home), home.getString(R.string.add_2_friend)));
    }

    /** The contacts tab selected, its list. */
    private static RecyclerView contacts(Activity home) throws Exception {
        return StandIn.page(home, MainTabPagerAdapter.TabType.CONTACT, FriendsFragment.class)
                .findViewById(R.id.recycler_view);
    }

    /** The card the add-friend screen opens for a mobile, once it is loaded. */
    private static Activity card(Activity addFriend, String mobile) throws Exception {
        ((EditText) addFriend.findViewById(R.id.phone)).setText(mobile);
        Activity card = StandIn.open(tap(addFriend.findViewById(R.id.search)));
        StandIn.until(() -> ((TextView) card.findViewById(R.id.id_tv)).length() > 0);
        return card;
    }

    /** Taps the row showing the text once it is listed; returns the screen it starts. */
    private static Intent tapRow(RecyclerView list, String text) throws Exception {
        StandIn.until(() -> row(list, text) != null);
        return tap(row(list, text));
    }

    /** Taps the view; returns the screen the tap starts. */
    private static Intent tap(View view) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        view.performClick();
        Intent[] started = new Intent[1];
        StandIn.until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static int rows(RecyclerView list, String text) {
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            n += found.isEmpty() ? 0 : 1;
        }
        return n;
    }

    /** The phone's own address book, as the system contacts provider answers ContactManager: a name and a number each. */
    public static class PhoneBook extends ReadOnlyProvider {
        static String[][] people;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(projection);
            boolean phones = uri.getPath().contains("phones");
            for (int i = 0; i < people.length; i++) {
                if (args == null || args[0].equals(String.valueOf(i + 1))) {
                    rows.addRow(phones ? new Object[]{people[i][1]} : new Object[]{i + 1, people[i][0], 1, null, "p" + i});
                }
            }
            return rows;
        }
    }
}
