/*
 * Group card attachment that Gson fills from tid, name, icon and intro. It uses the personal
 * card's getter names: getUid returns the group id, the three name getters return the group name,
 * and getPhone returns the intro.
 */
package com.cynolio.service.entity.attach;

import com.google.gson.annotations.SerializedName;

/**
 * 群名片消息：推荐的群（tid、群名、群头像）。uid 与 teamId 都是群 id，
 * 名字读作 name、nick、nickname，phone 是卡片上的第二行文字（群介绍）。
 */
public class SendRequest extends MessageAttachment {

    @SerializedName("tid")
    private long teamId;

    @SerializedName("name")
    private String name;

    @SerializedName("icon")
    private String icon;

    @SerializedName("intro")
    private String intro;

    public long getTeamId() {
        return teamId;
    }

    public void setTeamId(long teamId) {
        this.teamId = teamId;
    }

    public long getUid() {
        return teamId;
    }

    public String getName() {
        return name;
    }

    public String getNick() {
        return name;
    }

    public String getNickname() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Returns the intro text, not a phone number.
     */
    public String getPhone() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }
}
