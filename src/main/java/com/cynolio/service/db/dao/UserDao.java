package com.cynolio.service.db.dao;

import androidx.lifecycle.LiveData;

import java.util.List;

@androidx.room.b_2
public interface UserDao {
    @androidx.room.q(a = "select * from user_info")
    LiveData<List<com.cynolio.service.entity.UserInfo>> observeAll();

    @androidx.room.q(a = "select * from user_info where uid=:uid")
    LiveData<com.cynolio.service.entity.UserInfo> observeByUid(long uid);

    @androidx.room.q(a = "select * from user_info where uid=:uid")
    com.cynolio.service.entity.UserInfo getByUid(long uid);

    @androidx.room.m(a = 1)
    void insert(com.cynolio.service.entity.UserInfo user);

    /**
     * Each update also sets utime to the given time. A uid with no row changes nothing.
     */
    @androidx.room.q(a = "update user_info set nick=:nickName,utime=:time where uid=:uid")
    void updateNickAndTime(long uid, String nickName, long time);

    @androidx.room.q(a = "update user_info set icon=:icon, utime=:time where uid=:uid")
    void updateIcon(long uid, String icon, long time);

    @androidx.room.q(a = "update user_info set nick=:nickName, icon =:icon, utime=:time where uid=:uid")
    void updateNickAndIcon(long uid, String nickName, String icon, long time);

    @androidx.room.q(a = "update user_info set mobile=:phone,utime=:utime where uid=:uid")
    void updateMobile(long uid, String phone, long utime);

    @androidx.room.m(a = 1)
    void insertAllUsers(List<com.cynolio.service.entity.UserInfo> users);

    /**
     * getByUids and findByUids run the same query and differ only in spacing before the list.
     */
    @androidx.room.q(a = "select * from user_info where uid in(:uids)")
    List<com.cynolio.service.entity.UserInfo> getByUids(List<Long> uids);

    /**
     * The uid list is fixed when this method is called; later changes to the list are not seen.
     */
    @androidx.room.q(a = "select * from user_info where uid in(:uids)")
    LiveData<List<com.cynolio.service.entity.UserInfo>> observeByUids(List<Long> uids);

    @androidx.room.q(a = "select * from user_info where uid in (:uids)")
    List<com.cynolio.service.entity.UserInfo> findByUids(List<Long> uids);
}
