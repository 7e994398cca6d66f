/*
 * Records one application to join a team. Room stores it in team_apply_info, and Gson reads it
 * from JSON through the @SerializedName keys. Two fields are not plain columns, and the
 * class-level @TypeConverters handles them: UserInfoConverter stores the applicant UserInfo as one
 * JSON text, and FriendSourceConverter handles sourceType. Every instance must be built with a
 * type value, because that is the only constructor.
 */
package com.cynolio.service.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@TypeConverters({UserInfoConverter.class, FriendSourceConverter.class})
@Entity(tableName = "team_apply_info")
public class TeamApply implements Serializable {

    // With autoGenerate, an id of 0 on insert lets Room assign a new key. A non-zero id is stored
    // as given.
    @SerializedName("id")
    @ColumnInfo(name = "id")
    @PrimaryKey(autoGenerate = true)
    private long id; //组队申请ID

    @SerializedName("tid")
    @ColumnInfo(name = "tid")
    private long tid;//队伍tid

    @SerializedName("name")
    @ColumnInfo(name = "name")
    private String name;//组队名称

    // This is the only constructor, so every caller must supply type. Room matches the parameter
    // name to the public type field.
    public TeamApply(int type) {
        this.type = type;
    }

    @SerializedName("applierUserInfo")
    @ColumnInfo(name = "applierUserInfo")
    private UserInfo applierUserInfo; //申请人的信息

    @SerializedName("msg")
    @ColumnInfo(name = "msg")
    private String msg;  //申请信息

    @SerializedName("sourceType")
    @ColumnInfo(name = "sourceType")
    private FriendSource sourceType; //来源

    @SerializedName("sourceData")
    @ColumnInfo(name = "sourceData")
    private String sourceData; //来源说明

    // agree and unread are kept as ints, not booleans, so any number can be stored. The code here
    // gives no meaning to particular values.
    @SerializedName("agree")
    @ColumnInfo(name = "agree")
    private int agree;  //是否已同意

    @SerializedName("unread")
    @ColumnInfo(name = "unread")
    private int unread;//是否未读

    @SerializedName("time")
    @ColumnInfo(name = "time")
    private long time; //申请时间

    public long getTid() {
        return tid;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    // This field is public and has no @SerializedName or @ColumnInfo, so Gson and Room both use
    // the field name type. The constructor replaces its initial 0.
    public int type = 0;

    public UserInfo getApplierUserInfo() {
        return applierUserInfo;
    }

    public void setApplierUserInfo(UserInfo applierUserInfo) {
        this.applierUserInfo = applierUserInfo;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public FriendSource getSourceType() {
        return sourceType;
    }

    public void setSourceType(FriendSource sourceType) {
        this.sourceType = sourceType;
    }

    public String getSourceData() {
        return sourceData;
    }

    public void setSourceData(String sourceData) {
        this.sourceData = sourceData;
    }

    public int getAgree() {
        return agree;
    }

    public void setAgree(int agree) {
        this.agree = agree;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
