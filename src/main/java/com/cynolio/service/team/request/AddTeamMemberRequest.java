/*
 * Invites users into a team. The body carries the team id as tid and the id list as the members
 * array. The reply's member array is decoded into TeamMember objects, which are written to the
 * local team member table before parseResponse returns them to the caller.
 */
package com.cynolio.service.team.request;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.entity.TeamMember;
import com.cynolio.service.net.request.BaseRequest;
import com.cynolio.service.response.Result;
import com.cynolio.service.util.JsonUtils;

import java.util.List;

/**
 * 邀请成员加入群
 */
public class AddTeamMemberRequest extends BaseRequest {

    private long teamId;
    private List<Long> memberIds;

    @Override
    protected Object parseResponse(JsonElement result) {
        return parseTeamMembers(result);
    }

    public AddTeamMemberRequest(MutableLiveData<Result<List<TeamMember>>> result,
                                long teamId,
                                List<Long> memberIds) {
        super(result);
        this.teamId = teamId;
        this.memberIds = memberIds;
    }

    @Override
    protected String buildRequestBody() {
        JsonObject jsonObject = newJsonObject();
        jsonObject.addProperty("tid", teamId);
        jsonObject.add("members", JsonUtils.toJsonArray(memberIds));
        return jsonObject.toString();
    }

    protected List<TeamMember> parseTeamMembers(JsonElement jsonElement) {
        List<TeamMember> members = null;
        if(jsonElement.isJsonObject()) {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            // Members are read from the teamMember key, while the create and get replies use
            // teamMemberList. Gson's getAsJsonArray yields null when the key is absent.
            JsonArray jsonArray = jsonObject.getAsJsonArray("teamMember");

            members = JsonUtils.fromJsonArray(jsonArray, TeamMember.listType);
            //数据库操作
            if (members != null) {
                service.getDatabase()
                        .getTeamMemberDao()
                        .insertAll(members);
            }
        }
        return members;
    }

    @Override
    protected String getPath() {
        return "/team/member/add";
    }

    @Override
    protected String getMethod() {
        return "SEND";
    }

}
