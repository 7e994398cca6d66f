/*
 * Builds ContactList, MemberSection and ContactSectionList from small fixtures and flattens each
 * one with rows(). Header rows are written in brackets and item rows by display name. Each test
 * compares that flattened order, and the positions findPosition gives, against the expected
 * layout.
 */
package com.cynolio.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cynolio.base.search.SearchQuery;
import com.cynolio.common.adpter.section.DataSource2;
import com.cynolio.service.entity.FriendContact;
import com.cynolio.service.entity.FriendInfo;
import com.cynolio.service.entity.Searchable;
import com.cynolio.service.entity.TeamMember;
import com.cynolio.service.entity.UserContact;
import com.cynolio.service.entity.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The letter-indexed lists that the friend, member and picker screens hand to their adapters.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SectionListsTest {

    /**
     * The alias is what shows as the display name; a bits value of 4 makes the friend appear once
     * more above the letter groups, as the first test expects.
     */
    private static FriendContact friend(String alias, long bits) {
        FriendInfo info = new FriendInfo();
        info.setAlias(alias);
        info.setBits(bits);
        info.setFlag(1);
        return new FriendContact(info, new UserInfo());
    }

    private static UserContact member(long uid, String nick, int type) {
        TeamMember member = new TeamMember();
        member.setUid(uid);
        member.setNick(nick);
        member.setType(type);
        return new UserContact(member, new UserInfo());
    }

    /**
     * isText separates header rows from items; for example, a header for A prints as "[A]".
     */
    private static String rows(DataSource2<? extends Searchable> source) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < source.getCount(false); i++) {
            rows.add(source.isText(i) ? "[" + source.getText(i) + "]" : source.getItem(i).getDisplayName());
        }
        return rows.toString();
    }

    @Test
    public void friendsAreLetterIndexedAndStarredOnesAlsoStandOnTop() {
        ContactList list = ContactList.fromItems(Arrays.asList(friend("bob", 0), friend("Anna", 4), friend("carl", 0)));
        // Anna is listed twice, first in the top group without a header and then under [A], and
        // lowercase names sort under capital letters. findPosition("B") is 3 because the rows are
        // Anna, [A], Anna, [B]. The footer still counts three friends, not four rows.
        assertEquals("[Anna, [A], Anna, [B], bob, [C], carl]", rows(list));
        assertEquals(3, list.findPosition("B"));
        assertEquals("the footer counts each friend once", 3, list.getFooterCount());
    }

    @Test
    public void searchingGivesANewListOfTheSameKindWithOnlyTheMatches() {
        ContactList list = ContactList.fromItems(Arrays.asList(friend("bob", 4), friend("Anna", 0), friend("Hans", 0)));
        // A query of only a space returns the very same list instance rather than a filtered copy.
        assertSame(list, list.filterBy(new SearchQuery(" ")));

        SearchQuery query = new SearchQuery("AN");
        LetterSectionList result = list.filterBy(query);
        assertTrue(result instanceof ContactList);
        assertSame(query, result.getFilter());
        // "AN" matches Anna and Hans regardless of case; starred bob does not match, so the result
        // has no top group.
        assertEquals("[[A], Anna, [H], Hans]", rows(result));
        assertEquals(2, list.listFiltered(query).size());
    }

    @Test
    public void memberListsStartWithEveryoneAndLeaveTheExcludedOut() {
        // The member whose id is the last argument (3, Ben) is left out. A 所有人 row leads the list,
        // and isOwner confirms that the first id counts as owner.
        MemberSection section = MemberSection.fromIds(1L,
                Arrays.asList(member(1, "Zoe", 1), member(2, "amy", 1), member(3, "Ben", 1)), 3L);
        assertEquals("[所有人, [A], amy, [Z], Zoe]", rows(section));
        assertTrue(section.isOwner(1L));
    }

    @Test
    public void ownersAndManagersArePinnedInJoiningOrderAboveTheLetters() {
        ContactSectionList list = ContactSectionList.buildWithIds(7L,
                Arrays.asList(member(5, "Zed", 1), member(7, "Tom", 0), member(6, "Al", 2), member(8, "Kim", 1)), 8L);
        // Tom (type 0) and Al (type 2) sit under [*] in the order given, not alphabetically; Kim,
        // whose id is the last argument, is excluded. This puts [Z] at position 3.
        assertEquals("[[*], Tom, Al, [Z], Zed]", rows(list));
        assertEquals(3, list.findPosition("Z"));
    }
}
