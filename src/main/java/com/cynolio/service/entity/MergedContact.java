/*
 * Bundles the add-friend record, user profile and friend record that belong to one contact.
 * combine passes the three lists to CollectionUtils.joinThree with one key extractor per list: the
 * friend id for both friend-side lists and the uid for users. Each result is then built through
 * create.
 */
package com.cynolio.service.entity;

import com.cynolio.base.livedata.CollectionUtils;

import java.io.Serializable;
import java.util.List;

public class MergedContact implements Serializable {

    public AddFriendInfo addFriendInfo;

    public UserInfo userInfo;

    public FriendInfo friendInfo;

    public int type;

    /**
     * Leaves all three records null; only type is set.
     */
    public MergedContact(int type) {
        this.type = type;
    }

    public MergedContact(AddFriendInfo addFriendInfo, UserInfo userInfo, FriendInfo friendInfo) {
        this.addFriendInfo = addFriendInfo;
        this.userInfo = userInfo;
        this.friendInfo = friendInfo;
        // Contacts built from records always carry type 0.
        this.type = 0;
    }

    private static Long addFriendIdOf(AddFriendInfo addFriendInfo) {
        return addFriendInfo.getFriendId();
    }

    private static Long userIdOf(UserInfo userInfo) {
        return userInfo.getUid();
    }

    public static List<MergedContact> combine(List<AddFriendInfo> addFriendList, List<UserInfo> users, List<FriendInfo> friendInfoList) {
        return CollectionUtils.joinThree(addFriendList, MergedContact::addFriendIdOf,
                users, MergedContact::userIdOf,
                friendInfoList, MergedContact::friendIdOf,
                MergedContact::create);
    }

    private static Long friendIdOf(FriendInfo friendInfo) {
        return friendInfo.getFriendId();
    }

    private static MergedContact create(AddFriendInfo addFriendInfo, UserInfo userInfo, FriendInfo friendInfo) {
        return new MergedContact(addFriendInfo, userInfo, friendInfo);
    }
}
