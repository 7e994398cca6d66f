/*
 * Group notice attachment holding the nested TeamInfo that Gson reads, with shortcut getters for
 * four of its fields.
 */
package com.cynolio.service.entity.attach;

import com.google.gson.annotations.SerializedName;
import com.cynolio.service.entity.TeamInfo;

/**
 * 群通知（TEAM_INFO_UPDATE、TEAM_DISMISS）：{"teamInfo":{…}}，只带改动的字段
 */
public class TeamInfoAttachment extends MessageAttachment {

    @SerializedName("teamInfo")
    private TeamInfo teamInfo;

    public TeamInfo getTeamInfo() {
        return teamInfo;
    }

    public String getName() {
        // Each shortcut yields null instead of throwing when no teamInfo object was read.
        return teamInfo != null ? teamInfo.getName() : null;
    }

    public String getIcon() {
        return teamInfo != null ? teamInfo.getIcon() : null;
    }

    public String getIntro() {
        return teamInfo != null ? teamInfo.getIntro() : null;
    }

    public String getAnnouncement() {
        return teamInfo != null ? teamInfo.getAnnounce() : null;
    }
}
