/*
 * Describes a team club record that Room stores in the team_club_sus table. It has the same
 * columns and JSON keys as TeamClub but lives in its own table. Gson and Room map each field
 * through the names in its annotations, and toJson writes every field back under those names.
 * Unlike TeamClub, it is not Serializable and has no list TypeToken.
 */
package com.cynolio.service.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * 群聊圈的基本信息
 */

@Entity(tableName = "team_club_sus")
public class SuspendedTeamClub {


    /**
     * Room and Gson build instances through this public no-argument constructor and then fill the
     * fields. Every field starts at 0, false or null.
     */
    public SuspendedTeamClub() {
    }

    /**
     * This primary key has no autoGenerate, so the caller must set the value before insert. Two
     * records with the same id map to one row.
     */
    @SerializedName("id")
    @ColumnInfo(name = "id")
    @PrimaryKey
    private long id;//主键

    /**
     * Stored as a plain column with no foreign key, so nothing in this class checks that the team
     * exists.
     */
    @SerializedName("tid")
    @ColumnInfo(name = "tid")
    private long tid;  //关联的group id

    @SerializedName("title")
    @ColumnInfo(name = "title")
    private String title;  //标题

    @SerializedName("icon")
    @ColumnInfo(name = "icon")
    private String icon;  //封面

    @SerializedName("intro")
    @ColumnInfo(name = "intro")
    private String intro;  //文字介绍

    @SerializedName("url")
    @ColumnInfo(name = "url")
    private String url;  //消息里的网络连接

    @SerializedName("bits")
    @ColumnInfo(name = "bits")
    private long bits;    //基本属性bits

    @SerializedName("ctime")
    @ColumnInfo(name = "ctime")
    private long ctime;    //创建时间

    @SerializedName("utime")
    @ColumnInfo(name = "utime")
    private long utime;    //修改时间

    @SerializedName("dtime")
    @ColumnInfo(name = "dtime")
    private long dtime;    //删除时间

    /**
     * Room keeps this boolean in the table as the integer 0 or 1.
     */
    @SerializedName("suspension")
    @ColumnInfo(name = "suspension")
    private boolean suspension; // 是否开启悬浮标识

    public boolean isSuspension() {
        return suspension;
    }

    public void setSuspension(boolean suspension) {
        this.suspension = suspension;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTid() {
        return tid;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getBits() {
        return bits;
    }

    public void setBits(long bits) {
        this.bits = bits;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public long getUtime() {
        return utime;
    }

    public void setUtime(long utime) {
        this.utime = utime;
    }

    public long getDtime() {
        return dtime;
    }

    public void setDtime(long dtime) {
        this.dtime = dtime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String toJson() {
        JsonObject obj = new JsonObject();
        obj.addProperty("id", this.id);
        obj.addProperty("tid", this.tid);
        obj.addProperty("title", this.title);
        obj.addProperty("icon", this.icon);
        obj.addProperty("intro", this.intro);
        obj.addProperty("url", this.url);
        obj.addProperty("bits", this.bits);
        obj.addProperty("ctime", this.ctime);
        obj.addProperty("utime", this.utime);
        obj.addProperty("dtime", this.dtime);
        obj.addProperty("suspension", this.suspension);
        return obj.toString();
    }

}
