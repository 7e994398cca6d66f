/*
 * Declares Room queries over add_friend_info, where the unread column acts as a three-step state.
 * A 0 counts as unread, markAllRead moves every 0 to 1, and markHandled sets 2 for one fid.
 */
package com.cynolio.service.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.cynolio.service.entity.AddFriendInfo;

import java.util.List;

@Dao
public interface AddFriendDao {

    /**
     * On a key conflict the existing row is replaced rather than the insert failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(AddFriendInfo info);

    //////////////////////////////////////////////////////////////////
    @Query("select * from add_friend_info order by utime desc")
    LiveData<List<AddFriendInfo>> getAll();

    @Query("delete from add_friend_info")
    void deleteAll();

    @Query("update add_friend_info set unread=1 where unread=0")
    void markAllRead();

    @Query("delete from add_friend_info where fid=:uid")
    void deleteByFid(long uid);

    @Query("update add_friend_info set unread=2 where fid=:fid")
    void markHandled(long fid);

    @Query("select count(*) from add_friend_info where unread=0")
    LiveData<Integer> countUnread();
}
