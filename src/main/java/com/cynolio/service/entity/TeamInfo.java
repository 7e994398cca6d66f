/*
 * Holds a team as Room stores it in team_info and Gson reads it from JSON. The Searchable methods
 * let search code match teams by name. The announcement arrives as a JSON string in announce.
 * getAnnouncement parses it on first use into an Announcement kept in an @Ignore field, so Room
 * never stores the parsed copy. hasBit reads single flags out of bits.
 */
package com.cynolio.service.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.cynolio.base.search.SearchQuery;
import com.cynolio.service.util.JsonUtils;

import java.io.Serializable;
import java.util.List;

//队伍信息表
@Entity(tableName = "team_info")
public class TeamInfo implements Searchable, Serializable {

    /**
     * This primary key has no autoGenerate. A second team with the same tid is the same row.
     */
    @SerializedName("tid")
    @ColumnInfo(name = "tid")
    @PrimaryKey
    private long tid;  //队伍id

    @SerializedName("name")
    @ColumnInfo(name = "name")
    private String name;   //队伍的名称

    @SerializedName("type")
    @ColumnInfo(name = "type")
    private String type;  //队伍类型

    @SerializedName("icon")
    @ColumnInfo(name = "icon")
    private String icon;  //icon地址

    @SerializedName("owner")
    @ColumnInfo(name = "owner")
    private long owner;    //当前拥有者的uid

    @SerializedName("creator")
    @ColumnInfo(name = "creator")
    private long creator;  //最初创建者的uid

    @SerializedName("maxMembers")
    @ColumnInfo(name = "maxMembers")
    private int maxMembers;    //群成员最大数量

    @SerializedName("intro")
    @ColumnInfo(name = "intro")
    private String intro;  //队伍的简介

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

    @SerializedName("memberValid")
    @ColumnInfo(name = "memberValid")
    private int memberValid; //本人在这个群的状态

    /**
     * Keeps the List<TeamInfo> generic type for Gson when it parses arrays.
     */
    public static final TypeToken<List<TeamInfo>> listType = new TypeToken<List<TeamInfo>>() {
    };


    public long getTid() {
        return tid;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public long getOwner() {
        return owner;
    }

    public void setOwner(long owner) {
        this.owner = owner;
    }

    public long getCreator() {
        return creator;
    }

    public void setCreator(long creator) {
        this.creator = creator;
    }

    public int getMaxMembers() {
        return maxMembers;
    }

    public void setMaxMembers(int maxMembers) {
        this.maxMembers = maxMembers;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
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

    public int getMemberValid() {
        return memberValid;
    }

    public void setMemberValid(int memberValid) {
        this.memberValid = memberValid;
    }

    //判定某个bit是否在生效
    public boolean hasBit(int i) {
        // ANDs the mask with bits after widening it to long. With bits 5 (binary 101), hasBit(4)
        // is true and hasBit(2) is false. hasBit(6) is true, because any shared bit is enough; it
        // does not need all of them.
        return (this.getBits() & i) != 0;
    }

    @Override
    public String getDisplayName() {
        return this.name;
    }

    @Override
    public boolean matches(SearchQuery query) {
        // A null query gives false without being called. Otherwise the name is passed on as is.
        return query != null && query.matches(this.name);
    }

    @Override
    public SearchQuery.ColoredRange findMatch(SearchQuery query) {
        // A null query means no highlight range, so null is returned.
        if (query == null) {
            return null;
        }
        return query.findRange(this.name);
    }

    /**
     * The raw announcement JSON exactly as stored in the column. It is the only persisted form of
     * the announcement.
     */
    @SerializedName("announce")
    @ColumnInfo(name = "announce")
    private String announce;

    @Ignore
    private Announcement announcementInfo;

    public String getAnnounce() {
        return announce;
    }

    public void setAnnounce(String announce) {
        this.announce = announce;
    }

    public Announcement getAnnouncement() {
        // Parses only while the cache is empty, so a setAnnounce after the first read does not
        // change what this returns.
        if (announcementInfo == null) {
            announcementInfo = JsonUtils.fromJson(this.announce, Announcement.class);
        }
        // If announce is null or the parse gives null, the empty Announcement takes its place. So
        // the method never returns null, and later calls skip the parse.
        if (announcementInfo == null) {
            announcementInfo = Announcement.empty();
        }
        return this.announcementInfo;
    }

    public String getAnnouncementContent() {
        // Called to fill announcementInfo. The content can still be null when the empty
        // Announcement is in use.
        getAnnouncement();
        return announcementInfo != null ? announcementInfo.getContent() : null;
    }
}
