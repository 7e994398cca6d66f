/*
 * Declares Room access to friend_info keyed by fid. It covers single and bulk upserts, LiveData
 * reads that refresh when the table changes, and one synchronous lookup. It also updates alias and
 * the bits field, which findByTag tests as a bit set.
 */
package com.cynolio.service.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.cynolio.service.entity.FriendInfo;

import java.util.List;

// 好友表friend_info
@Dao
public interface FriendDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(FriendInfo user);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<FriendInfo> users);

    @Query("select fid from friend_info")
    LiveData<List<Long>> getFriendIds();

    @Query("select * from friend_info")
    LiveData<List<FriendInfo>> getAllFriends();

    @Query("select * from friend_info where fid in(:ids)")
    List<FriendInfo> findFriendsSync(List<Long> ids);

    @Query("select * from friend_info where fid in(:ids)")
    LiveData<List<FriendInfo>> findFriends(List<Long> ids);

    @Query("select * from friend_info where fid=:fid")
    LiveData<FriendInfo> findFriend(long fid);

    /**
     * Returns a primitive long, so a fid with no row comes back as 0, the same as a stored zero.
     */
    @Query("select bits from friend_info where fid=:fid")
    long getBits(long fid);

    @Query("update friend_info set bits=:bits where fid=:fid")
    void updateBits(long bits, long fid);

    @Query("update friend_info set alias=:alias where fid=:uid")
    void updateAlias(long uid, String alias);

    @Query("select * from friend_info where flag=1 and fid!=:uid")
    LiveData<List<FriendInfo>> getFlaggedFriends(long uid);

    /**
     * bits&:tag !=0 matches a friend when any bit of tag is set in bits. For example, tag 6
     * matches bits 2, 4 or 7, but not 1.
     */
    @Query("select * from friend_info where bits&:tag !=0")
    LiveData<List<FriendInfo>> findByTag(long tag);

    @Query("delete from friend_info where fid in(:deleteList)")
    void deleteByIds(List<Long> deleteList);

    @Query("delete from friend_info where fid=:uid")
    void deleteById(long uid);
}
