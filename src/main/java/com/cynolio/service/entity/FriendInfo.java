/*
 * Room entity and Gson model for one friend relation, stored in friend_info with matching column
 * and JSON names. Unlike AddFriendInfo, the key is fid alone, so two records with the same friend
 * id share a row key whatever their uid. Search support here looks only at the alias;
 * FriendContact adds the user's nick on top.
 */
package com.cynolio.service.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.cynolio.base.search.SearchQuery;

import java.io.Serializable;
import java.util.List;

@Entity(tableName = "friend_info")
public class FriendInfo implements Serializable {

    /**
     * Gson type token for parsing a JSON array directly into List<FriendInfo>, which List.class
     * cannot express because of type erasure.
     */
    public static final TypeToken<List<FriendInfo>> LIST_TYPE = new TypeToken<List<FriendInfo>>(){};

    /**
     * Sole primary key and not generated by Room, so callers must set it before insert.
     * MergedContact and FriendContact both read it as the friend's identity.
     */
    @PrimaryKey(autoGenerate = false)
    @ColumnInfo(name = "fid")
    @SerializedName(value = "fid")
    private long friendId;

    @ColumnInfo(name = "uid")
    @SerializedName(value = "uid")
    private long userId;

    @ColumnInfo(name = "alias")
    @SerializedName(value = "alias")
    private String alias;

    @ColumnInfo(name = "source")
    @SerializedName(value = "source")
    private String source;

    @ColumnInfo(name = "ctime")
    @SerializedName(value = "ctime")
    private long createTime;

    @ColumnInfo(name = "utime")
    @SerializedName(value = "utime")
    private long updateTime;

    @ColumnInfo(name = "dtime")
    @SerializedName(value = "dtime")
    private long deleteTime;

    /**
     * FriendContact.isNotFriend treats exactly 0 here as not a friend; any other value counts as a
     * friend.
     */
    @ColumnInfo(name = "flag")
    @SerializedName(value = "flag")
    private long flag;

    @ColumnInfo(name = "bits")
    @SerializedName(value = "bits")
    private long bits;

    @ColumnInfo(name = "mobile")
    @SerializedName(value = "mobile")
    private String mobile;

    public long getFriendId() {
        return friendId;
    }

    public void setFriendId(long friendId) {
        this.friendId = friendId;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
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

    public long getFlag() {
        return flag;
    }

    public void setFlag(long flag) {
        this.flag = flag;
    }

    public long getBits() {
        return bits;
    }

    public void setBits(long bits) {
        this.bits = bits;
    }

    /**
     * A null query never matches. Otherwise only the alias is tested, so a friend with no alias
     * cannot match here.
     */
    public boolean matches(SearchQuery query) {
        return query != null && query.matches(getAlias());
    }

    /**
     * A null query gives null; otherwise the range comes from the alias alone.
     */
    public SearchQuery.ColoredRange findMatch(SearchQuery query) {
        if (query == null) {
            return null;
        }
        return query.findRange(getAlias());
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
