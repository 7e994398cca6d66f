/*
 * Personal contact card attachment that Gson fills from the keys uid, nick, mobile and icon.
 * getName, getNick and getNickname all read the one nick field, so each sees what setUserName
 * stored; icon has only a getter here.
 */
package com.cynolio.service.entity.attach;

import com.google.gson.annotations.SerializedName;

/**
 * 个人名片消息。昵称在各处读作 name、nick、nickname，手机号读作 phone、写作 mobile，都是同一字段。
 */
public class CardAttachment extends MessageAttachment {

    @SerializedName("uid")
    private long uid;

    @SerializedName("nick")
    private String nick;

    @SerializedName("mobile")
    private String mobile;

    @SerializedName("icon")
    private String icon;

    public long getUid() {
        return uid;
    }

    public void setUserId(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return nick;
    }

    public String getNick() {
        return nick;
    }

    public String getNickname() {
        return nick;
    }

    public void setUserName(String nick) {
        this.nick = nick;
    }

    /**
     * Reads the mobile field, so what setMobile stores comes back here, and the JSON key stays
     * mobile.
     */
    public String getPhone() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getIcon() {
        return icon;
    }
}
