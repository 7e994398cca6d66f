/*
 * Holds a user's basic profile, which Room stores in user_info keyed by uid and Gson reads through
 * the @SerializedName keys. toJson builds a JsonObject of every field. UserInfoConverter uses it
 * to store a whole UserInfo inside one text column of another table, such as TeamApply's
 * applicant. matches and highlight search users by nick.
 */
package com.cynolio.service.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.cynolio.base.search.SearchQuery;

import java.io.Serializable;
import java.util.List;

/**
 * 这是个用户的基本信息
 */

@Entity(tableName = "user_info")
public class UserInfo implements Serializable {

    /**
     * Only uid has an explicit column name. The other public fields become columns under their own
     * field names, which is what Room does with public fields by default.
     */
    @SerializedName("uid")
    @ColumnInfo(name = "uid")
    @PrimaryKey
    public long uid;//用户Id

    @SerializedName("userId")
    public String userId;//其他端用来分辨用户的唯一Id

    @SerializedName("nick")
    public String nick;//用户昵称

    @SerializedName("mobile")
    public String mobile;//用户注册的手机号码

    @SerializedName("icon")
    public String icon;   //用户头像

    @SerializedName("bits")
    public long bits;    //基本属性bits

    @SerializedName("ctime")
    public long ctime;    //创建时间

    @SerializedName("utime")
    public long utime;    //修改时间

    @SerializedName("dtime")
    public long dtime;    //删除时间

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("uid", this.uid);
        json.addProperty("userId", this.userId);
        json.addProperty("nick", this.nick);
        json.addProperty("mobile", this.mobile);
        json.addProperty("icon", this.icon);
        json.addProperty("bits", this.bits);
        json.addProperty("ctime", this.ctime);
        json.addProperty("utime", this.utime);
        json.addProperty("dtime", this.dtime);
        return json;
    }

    /**
     * The anonymous subclass keeps the generic list type at run time for Gson.
     */
    public static final TypeToken<List<UserInfo>> listType = new TypeToken<List<UserInfo>>() {
    };

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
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

    public boolean matches(SearchQuery query) {
        // Searches by nick through the getter. A null query never matches.
        return query != null && query.matches(this.getNick());
    }

    public SearchQuery.ColoredRange highlight(SearchQuery query) {
        if (query == null) {
            return null;
        }
        return query.findRange(this.getNick());
    }

    /**
     * Returns a new instance with uid 0 and all strings null, the same as the default constructor.
     */
    public static UserInfo create() {
        final UserInfo info = new UserInfo();
        return info;
    }

}
