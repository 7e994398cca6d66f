/*
 * Combines an address book entry with an optional user and friend into one search result for the
 * Searchable contract. Display name, matching and highlighting each draw on the three sources in
 * their own order of precedence. Every source may be null, and each path checks for that before
 * calling into it.
 */
package com.cynolio.service.model;

import com.cynolio.base.search.SearchQuery;
import com.cynolio.service.entity.AddressBook;
import com.cynolio.service.entity.FriendInfo;
import com.cynolio.service.entity.Searchable;
import com.cynolio.service.entity.UserInfo;

public class SearchCandidate implements Searchable {

    private AddressBook addressBook;
    private UserInfo user;
    private FriendInfo friend;

    public SearchCandidate(AddressBook addressBook, UserInfo user, FriendInfo friend){

        this.addressBook = addressBook;
        this.user = user;
        this.friend = friend;
    }

    public AddressBook getAddressBook() {

        return addressBook;
    }

    public UserInfo getUser() {

        return user;
    }

    public FriendInfo getFriend() {

        return friend;
    }


    /**
     * True only when an address book entry exists and carries a nonzero user id; this decides
     * which sources getDisplayName uses.
     */
    public boolean hasUserId(){

        return addressBook != null && addressBook.getUserId() != 0;
    }

    /**
     * With a user id, the user's nick is preferred, then the friend's alias. Otherwise the
     * address book's name is used. May return null.
     */
    @Override
    public String getDisplayName() {

        if (hasUserId()) {

            String name = user != null ? user.getNick() : null;


            // A null nick falls back to the friend's alias, which is itself null when no friend is
            // set.
            return name == null ? (friend != null ? friend.getAlias() : null) : name;
        }
        else {

            return nameOf(addressBook);
        }
    }


    private static String nameOf(AddressBook friend){

        return friend != null ? friend.getName() : null;
    }


    /**
     * One matching source is enough. The address book is tried first, and later sources are
     * skipped once one matches.
     */
    @Override
    public boolean matches(SearchQuery query) {

        return  matches(addressBook, query)
            || (user != null && user.matches(query))
            || (friend != null && friend.matches(query));
    }


    /**
     * Checks the entry's name, then its mobile, with query.contains; a null query or a null entry
     * never matches.
     */
    private static boolean matches(AddressBook friend, SearchQuery query){

        if (query == null)  return false;
        if (friend == null)  return false;

        return (query.contains(friend.getName())
                || query.contains(friend.getMobile()));
    }



    /**
     * The address book is checked first. User and friend are consulted only when it yields no
     * range.
     */
    @Override
    public SearchQuery.ColoredRange findMatch(SearchQuery query) {

        SearchQuery.ColoredRange colored = null;

        colored = findMatch(addressBook, query);

        if (colored == null) {

            if (user != null) {

                colored = user.highlight(query);
            }

            if (friend != null){

                colored = friend.findMatch(query);
            }
        }

        return colored;
    }


    /**
     * Name is searched before mobile, so a query hitting both highlights the name. Returns null
     * for a null query or entry, or when neither field hits.
     */
    public static SearchQuery.ColoredRange findMatch(AddressBook friend, SearchQuery query){

        if (query == null) return null;
        if (friend == null 	) return null;

        SearchQuery.ColoredRange colored = query.findRange(friend.getName());
        if (colored == null) colored = query.findRange(friend.getMobile());

        return colored;
    }


}
