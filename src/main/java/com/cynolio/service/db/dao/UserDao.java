/*
 * Declares the Room queries for the `user_info` table, and Room supplies each body from its
 * annotation's SQL. Methods returning LiveData re-emit when `user_info` changes, and the others
 * run synchronously.
 */
package com.cynolio.service.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface UserDao {
    @Query("select * from user_info")
    LiveData<List<com.cynolio.service.entity.UserInfo>> observeAll();

    @Query("select * from user_info where uid=:uid")
    LiveData<com.cynolio.service.entity.UserInfo> observeByUid(long uid);

    @Query("select * from user_info where uid=:uid")
    com.cynolio.service.entity.UserInfo getByUid(long uid);

    /**
     * REPLACE overwrites a stored row that has the same key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(com.cynolio.service.entity.UserInfo user);

    /**
     * The update methods set `utime` from the caller's value, and a uid with no row changes
     * nothing.
     */
    @Query("update user_info set nick=:nickName,utime=:time where uid=:uid")
    void updateNickAndTime(long uid, String nickName, long time);

    @Query("update user_info set icon=:icon, utime=:time where uid=:uid")
    void updateIcon(long uid, String icon, long time);

    @Query("update user_info set nick=:nickName, icon =:icon, utime=:time where uid=:uid")
    void updateNickAndIcon(long uid, String nickName, String icon, long time);

    @Query("update user_info set mobile=:phone,utime=:utime where uid=:uid")
    void updateMobile(long uid, String phone, long utime);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAllUsers(List<com.cynolio.service.entity.UserInfo> users);

    /**
     * Runs the same select as `findByUids`, which differs only in spacing.
     */
    @Query("select * from user_info where uid in(:uids)")
    List<com.cynolio.service.entity.UserInfo> getByUids(List<Long> uids);

    @Query("select * from user_info where uid in(:uids)")
    LiveData<List<com.cynolio.service.entity.UserInfo>> observeByUids(List<Long> uids);

    @Query("select * from user_info where uid in (:uids)")
    List<com.cynolio.service.entity.UserInfo> findByUids(List<Long> uids);
}
