package com.cynolio.service.model;

import com.cynolio.base.search.SearchQuery;
import com.cynolio.service.entity.AddressBook;
import com.cynolio.service.entity.FriendInfo;
import com.cynolio.service.entity.Searchable;
import com.cynolio.service.entity.UserInfo;

/**
 * Searchable over up to three sources. Any of them may be null, and each method checks before use.
 */
public class SearchCandidate implements Searchable {

    private AddressBook primary;
    private UserInfo group;
    private FriendInfo robot;

    public SearchCandidate(AddressBook a, UserInfo t, FriendInfo r){

        this.primary = a;
        this.group = t;
        this.robot = r;
    }

    public AddressBook getPrimary() {

        return primary;
    }

    public UserInfo getGroup() {

        return group;
    }

    public FriendInfo getRobot() {

        return robot;
    }


    /**
     * A user id of 0 counts as having none.
     */
    public boolean hasPrimaryId(){

        return primary != null && primary.getUserId() != 0;
    }

    /**
     * With a primary id, the group's nick is preferred, then the robot's alias. Otherwise the
     * primary's name is used. May return null.
     */
    @Override
    public String getDisplayName() {

        if (hasPrimaryId()) {

            String name = group != null ? group.getNick() : null;


            return name == null ? (robot != null ? robot.getAlias() : null) : name;
        }
        else {

            return nameOf(primary);
        }
    }


    private static String nameOf(AddressBook friend){

        return friend != null ? friend.getName() : null;
    }


    @Override
    public boolean matches(SearchQuery query) {

        return  matches(primary, query)
            || (group != null && group.matches(query))
            || (robot != null && robot.matches(query));
    }


    /**
     * A null query or friend never matches. Name is tried before mobile.
     */
    private static boolean matches(AddressBook friend, SearchQuery query){

        if (query == null)  return false;
        if (friend == null)  return false;

        return (query.contains(friend.getName())
                || query.contains(friend.getMobile()));
    }



    /**
     * The primary is checked first. Group and robot are consulted only when it yields no range.
     */
    @Override
    public SearchQuery.ColoredRange findMatch(SearchQuery query) {

        SearchQuery.ColoredRange colored = null;

        colored = findMatch(primary, query);

        if (colored == null) {

            if (group != null) {

                colored = group.highlight(query);
            }

            if (robot != null){

                colored = robot.findMatch(query);
            }
        }

        return colored;
    }


    public static SearchQuery.ColoredRange findMatch(AddressBook friend, SearchQuery query){

        if (query == null) return null;
        if (friend == null 	) return null;

        SearchQuery.ColoredRange colored = query.findRange(friend.getName());
        if (colored == null) colored = query.findRange(friend.getMobile());

        return colored;
    }


}
