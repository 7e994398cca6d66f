/*
 * Checks friend search, add, alias and delete through FriendViewModel against the test backend.
 * Before each test, Ann signs in on a fresh mobile, her uid is kept, and she signs out. Bob then
 * signs in on another mobile, so every call runs as Bob acting on Ann. Server answers are awaited
 * through their LiveData, and the local friend table is polled until it matches.
 */
package com.cynolio.jobs.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.cynolio.base.BaseApplication;
import com.cynolio.service.entity.FriendInfo;
import com.cynolio.service.entity.FriendSource;
import com.cynolio.service.entity.UserInfo;
import com.cynolio.service.response.Result;
import com.cynolio.service.session.ServiceManager;
import com.cynolio.service.viewmodel.FriendViewModel;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Contacts jobs C3, C4, C8, C10 through FriendViewModel, as the add-friend and card screens call it (C9: ContactScreenJobsTest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class FriendJobsTest {
    private ServiceManager service;
    private FriendViewModel friends;
    private String mobileAnn;
    private long ann;

    @Before
    public void twoUsers() throws Exception {
        // The push service and ServiceManager are set up on the test application before any
        // sign-in.
        PushServiceFactory.init(RuntimeEnvironment.getApplication());
        ServiceManager.init(RuntimeEnvironment.getApplication());
        service = ServiceManager.getInstance();
        mobileAnn = Backend.newMobile();
        // Ann's uid is kept as the target of every friend call.
        ann = Backend.signIn(service, mobileAnn, "Ann");
        Backend.signOut(service);
        // Bob's session stays open for the test and is closed in signOut.
        Backend.signIn(service, Backend.newMobile(), "Bob");
        friends = new FriendViewModel(RuntimeEnvironment.getApplication());
    }

    @After
    public void signOut() throws Exception {
        Backend.signOut(service);
    }

    /**
     * Returns Ann's row in Bob's local friend table, or null when there is none.
     */
    private FriendInfo friendRow() throws Exception {
        List<FriendInfo> rows = service.getDatabase().getFriendDao().findFriendsSync(Collections.singletonList(ann));
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Test
    public void findUserByMobile() throws Exception {
        // Searches in the same +86- form that signIn registers.
        Result<UserInfo> found = Backend.await(friends.searchUser("+86-" + mobileAnn));
        assertTrue(found.isSuccess());
        assertEquals(ann, found.getData().getUid());
        // A freshly drawn mobile has not signed in, so this search is expected to fail.
        assertFalse(Backend.await(friends.searchUser("+86-" + Backend.newMobile())).isSuccess());
    }

    @Test
    public void addFriendThenAliasAndDelete() throws Exception {
        // Added from a card, with an empty string and null for the other two arguments.
        assertTrue(Backend.await(friends.addFriend(ann, "", FriendSource.CARD, null)).isSuccess());
        Backend.until(() -> friendRow() != null);

        // The alias is checked in the local row as well as in the call's result.
        assertTrue(Backend.await(friends.setRemark(ann, "Annie")));
        Backend.until(() -> "Annie".equals(friendRow().getAlias()));

        assertTrue(Backend.await(friends.deleteFriend(ann)));
        Backend.until(() -> friendRow() == null);
    }
}
