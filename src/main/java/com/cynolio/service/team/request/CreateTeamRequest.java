/*
 * Creates a team from a name, an optional icon and initial member ids, then splits the reply in
 * two. The teamInfo object becomes the TeamInfo returned to the caller. The teamMemberList array
 * is decoded and stored in the local team member table without being returned. Because the
 * database write happens inside parsing, it runs whenever parseResponse receives an object reply.
 */
package com.cynolio.service.team.request;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.entity.TeamMember;
import com.cynolio.service.net.request.BaseRequest;
import com.cynolio.service.response.Result;
import com.cynolio.service.util.JsonUtils;

import java.util.List;

/**
 * 创建群
 */
public class CreateTeamRequest extends BaseRequest {

    private List<Long> memberIds;
    private String teamName;
    private String teamIcon;

    @Override
    protected Object parseResponse(JsonElement result) {
        return parseCreateResult(result);
    }

    public CreateTeamRequest(MutableLiveData<Result<TeamInfo>> result,
                             List<Long> memberIds,
                             String teamName,
                             String teamIcon) {
        super(result);
        this.memberIds = memberIds;
        this.teamName = teamName;
        this.teamIcon = teamIcon;
    }

    @Override
    protected String buildRequestBody() {
        JsonObject jsonObject = newJsonObject();
        jsonObject.addProperty("name", teamName);
        // TextUtils.isEmpty is true for both null and "", so either form leaves the icon key out
        // entirely. The name is always written, and Gson sends a null name as JSON null.
        if(!TextUtils.isEmpty(teamIcon)) {
            jsonObject.addProperty("icon", teamIcon);
        }
        JsonArray membersArray = JsonUtils.toJsonArray(memberIds);
        jsonObject.add("members", membersArray);
        return jsonObject.toString();
    }

    protected TeamInfo parseCreateResult(JsonElement jsonElement) {
        TeamInfo team = null;
        if(jsonElement.isJsonObject()) {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            // The returned TeamInfo comes only from the nested teamInfo field, not from the
            // top-level object.
            team = JsonUtils.fromJsonElement(jsonObject.get("teamInfo"), TeamInfo.class);
            JsonArray jsonArray = jsonObject.getAsJsonArray("teamMemberList");
            // The member list is used only for the database insert below; callers that need the
            // members must read them from the local table or fetch the team again.
            List<TeamMember> members = JsonUtils.fromJsonArray(jsonArray, TeamMember.listType);
            //数据库操作
            if (members != null) {
                service.getDatabase()
                        .getTeamMemberDao()
                        .insertAll(members);
            }
        }
        return team;
    }

    @Override
    protected String getPath() {
        return "/team/create";
    }

    @Override
    protected String getMethod() {
        return "SEND";
    }

}
