/*
 * Checks that a friend application shows on the badge total. Ann registers and logs out. Bob
 * registers and applies to befriend Ann, then logs out. Ann then logs in again, and the total
 * unread count from BadgeViewModel must become exactly one.
 */
package com.cynolio.jobs.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cynolio.service.entity.FriendSource;
import com.cynolio.service.model.BadgeCount;
import com.cynolio.service.session.ServiceManager;
import com.cynolio.service.viewmodel.BadgeViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** N5: a friend application from another user shows on the tabs' total badge. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.cynolio.base.BaseApplication.class)
public class BadgesTest {

    @Test
    public void aFriendApplicationRaisesTheBadge() throws Exception {
        ServiceManager service = Backend.start();
        String mobileA = Backend.newMobile();
        // Ann's mobile is kept so she can sign in again later as a known user.
        long a = Backend.signIn(mobileA, "Ann");
        Backend.logout();
        Backend.signIn(Backend.newMobile(), "Bob");
        assertTrue(Backend.await(service.getFriendRepo().applyFriend(a, "hi Ann", null, FriendSource.PHONE_NUMBER)).isSuccess());
        Backend.logout();

        // The mobile is already known, so Backend.signIn takes the login branch, where the nick is
        // not used.
        Backend.signIn(mobileA, null);
        BadgeViewModel badges = new BadgeViewModel(RuntimeEnvironment.getApplication());
        // A one-element array lets the observer lambda store the latest value.
        BadgeCount[] total = new BadgeCount[1];
        badges.getUnreadCount().observeForever(b -> total[0] = b);
        // Waits for a positive count first, so a late update cannot be mistaken for the final
        // value.
        Backend.until(() -> total[0] != null && total[0].getCount() > 0);
        assertEquals(1, total[0].getCount());
    }
}
