/*
 * Member change notice attachment: Gson fills the list from teamMemberList, and the getter returns
 * that list unchanged, or null when the key is absent.
 */
package com.cynolio.service.entity.attach;

import com.google.gson.annotations.SerializedName;
import com.cynolio.service.entity.TeamMember;

import java.util.List;

/**
 * 群成员变动的通知：{"teamMemberList":[…]}（建群、加人、踢人、退群、改昵称、管理员、禁言、转让）
 */
public class TeamMemberAttachment extends MessageAttachment {

    @SerializedName("teamMemberList")
    private List<TeamMember> members;

    public List<TeamMember> getMembers() {
        return members;
    }
}
