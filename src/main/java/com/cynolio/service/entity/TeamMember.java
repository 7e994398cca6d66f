/*
 * Holds one user's membership in one team. Room stores it in team_member, and Gson reads it from
 * JSON through the @SerializedName keys. The composite key (tid, uid) lets a user be in many teams
 * and a team have many users, but allows only one row per pair. The Searchable methods match and
 * highlight members by nick.
 */
package com.cynolio.service.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.cynolio.base.search.SearchQuery;

import java.util.List;

//队伍成员表
@Entity(tableName = "team_member", primaryKeys = {"tid","uid"}, indices = @Index(value = {"tid","uid"}))
public class TeamMember implements Searchable {

    // Together with tid, this uid forms the primary key and must be unique. The extra index covers
    // the same (tid, uid) column order.
    @SerializedName("uid")
    @ColumnInfo(name = "uid")
    private long uid; //用户ID

    @SerializedName("tid")
    @ColumnInfo(name = "tid")
    private long tid; //队伍ID

    @SerializedName("type")
    @ColumnInfo(name = "type")
    private int type; //类型

    @SerializedName("nick")
    @ColumnInfo(name = "nick")
    private String nick; //队伍成员的昵称或者群备注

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

    @SerializedName("inviter")
    @ColumnInfo(name = "inviter")
    private long inviter; //邀请者

    // Gives Gson the List<TeamMember> type, so arrays parse into members.
    public static final TypeToken<List<TeamMember>> listType = new TypeToken<List<TeamMember>>() {
    };

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getTid() {
        return tid;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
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

    public long getInviter() {
        return inviter;
    }

    public void setInviter(long inviter) {
        this.inviter = inviter;
    }

    @Override
    public String getDisplayName() {
        // The display name is the nick alone, so a member with no nick shows null.
        return this.nick;
    }

    @Override
    public boolean matches(SearchQuery query) {
        // A null query never matches. Otherwise matching runs against nick only, not uid.
        return query != null && query.matches(this.nick);
    }

    @Override
    public SearchQuery.ColoredRange findMatch(SearchQuery query) {
        // A null query yields no highlight range.
        if (query == null) {
            return null;
        }
        return query.findRange(this.nick);
    }

    // Stored as a long like the other time fields. The code here gives 0 no unit or special
    // meaning.
    @SerializedName("muteTime")
    @ColumnInfo(name = "muteTime")
    private long muteTime;

    public long getMuteTime() {
        return muteTime;
    }

    public void setMuteTime(long muteTime) {
        this.muteTime = muteTime;
    }
}
