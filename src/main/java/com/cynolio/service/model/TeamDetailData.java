/*
 * Gson deserializes a team's detail into this holder: team info, the member list, the owner's user
 * info, the related users and a type string. members and users have no SerializedName, so Gson
 * uses the field names themselves as JSON keys.
 */
package com.cynolio.service.model;

import com.google.gson.annotations.SerializedName;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.entity.TeamMember;
import com.cynolio.service.entity.UserInfo;

import java.util.List;

public class TeamDetailData {

    @SerializedName("teamInfo")
    private TeamInfo teamInfo;
    private List<TeamMember> members;
    /**
     * The owner is read from the JSON key "ownerUserInfo", not "owner".
     */
    @SerializedName("ownerUserInfo")
    private UserInfo owner;

    private List<UserInfo> users;

    @SerializedName("type")
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public UserInfo getOwner() {
        return owner;
    }

    public void setOwner(UserInfo owner) {
        this.owner = owner;
    }

    public TeamInfo getTeamInfo() {
        return teamInfo;
    }

    public void setTeamInfo(TeamInfo teamInfo) {
        this.teamInfo = teamInfo;
    }

    public List<TeamMember> getMembers() {
        return members;
    }

    public List<UserInfo> getUsers() {
        return users;
    }

    public void setUsers(List<UserInfo> users) {
        this.users = users;
    }

    public void setMembers(List<TeamMember> members) {
        this.members = members;
    }
}
