/*
 * Room entity and Gson model for a pending friend-add record, stored in add_friend_info. Each
 * column name matches its JSON name, so one object serves both the server payload and the local
 * table. Rows are keyed by the pair of fid and uid. MergedContact joins these records to user and
 * friend records through getFriendId.
 */
package com.cynolio.service.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

// 添加好友信息
@Entity(tableName = "add_friend_info", primaryKeys = {"fid", "uid"})
public class AddFriendInfo implements Serializable {

    // Forms the composite key together with uid, so one friend id may appear once per user id.
    // MergedContact reads this value as its join key for the add-friend list.
    @ColumnInfo(name = "fid")
    @SerializedName(value = "fid")
    private long friendId;

    // The other half of the key: two records with the same fid but different uid are separate
    // rows.
    @ColumnInfo(name = "uid")
    @SerializedName(value = "uid")
    private long userId;

    @ColumnInfo(name = "source")
    @SerializedName(value = "source")
    private String source;

    @ColumnInfo(name = "expireTime")
    @SerializedName(value = "expireTime")
    private long expireTime;

    @ColumnInfo(name = "utime")
    @SerializedName(value = "utime")
    private long updateTime;

    @ColumnInfo(name = "dtime")
    @SerializedName(value = "dtime")
    private long deleteTime;

    @ColumnInfo(name = "msg")
    @SerializedName(value = "msg")
    private String message;

    // Stored in the unread column. Nothing in this class changes it; callers set the count
    // directly.
    @ColumnInfo(name = "unread")
    @SerializedName(value = "unread")
    private int unreadCount;

    @ColumnInfo(name = "alias")
    @SerializedName(value = "alias")
    private String alias;

    public long getFriendId() {
        return friendId;
    }

    public void setFriendId(long friendId) {
        this.friendId = friendId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(long deleteTime) {
        this.deleteTime = deleteTime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
