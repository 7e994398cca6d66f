/*
 * Opens a UserDatabase for "7user" before each test and closes it afterwards, so each test reaches
 * the DAOs of an open database. The message tests check that rows are kept per session id and
 * type, that a uuid repeated within a session replaces its row, and how the latest message is
 * chosen. The team-member test checks the active count, the bits field and bulk deletion.
 */
package com.cynolio.service.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;


import com.cynolio.service.entity.Message2;
import com.cynolio.service.entity.TeamMember;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The user database through Room's generated UserDatabase_Database_Impl and DAOs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserDatabaseTest {
    private UserDatabase database;

    @Before
    public void open() {
        database = new UserDatabase(RuntimeEnvironment.getApplication());
        // open must come before any DAO call in the tests.
        database.open("7user");
    }

    @After
    public void close() {
        database.close();
    }

    /**
     * Every message is a text in session 9 of type "C"; only uuid, create time and content vary.
     */
    private static Message2 message(String uuid, long ctime, String content) {
        Message2 m = new Message2();
        m.setUuid(uuid);
        m.setSessionId(9);
        m.setSessionType("C");
        m.setMsgType("TEXT");
        m.setCreateTime(ctime);
        m.setContent(content);
        return m;
    }

    @Test
    public void messagesAreStoredPerSessionAndReplacedByUuid() {
        database.getMessageDao().insert(message("u1", 100, "hello"));
        // "u1" comes again in the batch with new content, and the read below expects "edited", so
        // it replaced the first row instead of adding one.
        database.getMessageDao().insertAll(Arrays.asList(message("u2", 200, "again"), message("u1", 100, "edited")));

        assertEquals("edited", database.getMessageDao().getMessageByUuid(9, "C", "u1").getContent());
        // u2 (create time 200) is newer than u1 (100), so it is the latest.
        assertEquals("u2", database.getMessageDao().getLatestMessage(9, "C").getUuid());
        // Session 9 of type "T" has no rows, so there is no latest message.
        assertNull(database.getMessageDao().getLatestMessage(9, "T"));

        database.getMessageDao().deleteByUuid(9, "C", "u2");
        // With u2 deleted, u1 is the only row left and so the latest.
        assertEquals("u1", database.getMessageDao().getLatestMessage(9, "C").getUuid());
    }

    @Test
    public void teamMembersCountOnlyWhileActive() {
        TeamMember active = new TeamMember();
        active.setTid(5);
        active.setUid(1);
        // In this test a dtime of -1 marks a current member and a set dtime (1000) one who has
        // left, so only uid 1 is counted.
        active.setDtime(-1);
        TeamMember left = new TeamMember();
        left.setTid(5);
        left.setUid(2);
        left.setDtime(1000);
        database.getTeamMemberDao().insertAll(Arrays.asList(active, left));

        assertEquals(1, database.getTeamMemberDao().countActiveMembers(5));
        // The bits of member uid 1 in team 5 are set to 6 and read back unchanged.
        database.getTeamMemberDao().updateBits(5, 1, 6);
        assertEquals(6, database.getTeamMemberDao().findMemberBits(5, 1));
        // Deleting both uids empties team 5, so the active count drops to 0.
        database.getTeamMemberDao().deleteMembers(5, Arrays.asList(1L, 2L));
        assertEquals(0, database.getTeamMemberDao().countActiveMembers(5));
    }
}
