/*
 * Game share attachment that Gson fills from one nested teamClub object, which is kept whole and
 * exposed through a getter and a setter.
 */
package com.cynolio.service.entity.attach;

import com.google.gson.annotations.SerializedName;
import com.cynolio.service.entity.TeamClub;

/**
 * 群小程序（游戏）分享消息
 */
public class TeamClubAttachment extends MessageAttachment {

    @SerializedName("teamClub")
    private TeamClub teamClub;

    public TeamClub getTeamClub() {
        return teamClub;
    }

    public void setTeamClub(TeamClub teamClub) {
        this.teamClub = teamClub;
    }
}
