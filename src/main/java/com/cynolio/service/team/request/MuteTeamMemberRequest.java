/*
 * Mutes or unmutes a set of team members in one call. The members returned by the server are then
 * stored in the local team member table, so cached member rows follow the reply. A single boolean
 * picks between the two muteTime values, so this class cannot request a limited mute duration.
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
 * 禁言群成员
 */
public class MuteTeamMemberRequest extends BaseRequest {

    private long teamId;
    private List<Long> memberUids;
    private boolean muted;

    @Override
    protected Object parseResponse(JsonElement result) {
        return parseMembers(result);
    }

    public MuteTeamMemberRequest(MutableLiveData<Result<List<TeamMember>>> result,
                                 long teamId,
                                 List<Long> memberUids,
                                 boolean muted) {
        super(result);
        this.teamId = teamId;
        this.memberUids = memberUids;
        this.muted = muted;
    }

    @Override
    protected String buildRequestBody() {
        JsonObject jsonObject = newJsonObject();
        jsonObject.addProperty("tid", teamId);
        // muted true sends Long.MAX_VALUE, 9223372036854775807, as muteTime, and false sends 0.
        // The server therefore only ever sees the largest long or zero.
        if (muted) {
            jsonObject.addProperty("muteTime", Long.MAX_VALUE);
        } else {
            jsonObject.addProperty("muteTime", 0);
        }
        // The ids go out under uids, whereas the add and remove requests send their id lists under
        // members.
        JsonArray uidsArray = JsonUtils.toJsonArray(memberUids);
        jsonObject.add("uids", uidsArray);
        return jsonObject.toString();
    }

    protected List<TeamMember> parseMembers(JsonElement jsonElement) {
        List<TeamMember> members = null;
        if(jsonElement.isJsonObject()) {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            // Members come from teamMemberList here, while the add and remove requests read
            // teamMember.
            JsonArray jsonArray = jsonObject.getAsJsonArray("teamMemberList");
            members = JsonUtils.fromJsonArray(jsonArray, TeamMember.listType);
            //数据库操作
            service.getDatabase()
                    .getTeamMemberDao()
                    .insertAll(members);
        }
        return members;
    }

    @Override
    protected String getPath() {
        return "/team/member/mute";
    }

    @Override
    protected String getMethod() {
        return "SEND";
    }

}
