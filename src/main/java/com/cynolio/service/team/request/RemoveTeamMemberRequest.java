/*
 * Removes members from a team, sending tid and the chosen ids under members. The reply's
 * teamMember array is decoded, reduced to uids, and used to delete those members of this team from
 * the local table. The removed members are also returned to the caller.
 */
package com.cynolio.service.team.request;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.base.livedata.CollectionUtils;
import com.cynolio.service.entity.TeamMember;
import com.cynolio.service.net.request.BaseRequest;
import com.cynolio.service.response.Result;
import com.cynolio.service.util.JsonUtils;

import java.util.List;

/**
 * 踢出群成员
 *
 */
public class RemoveTeamMemberRequest extends BaseRequest {

    private long teamId;
    private List<Long> memberUids;

    @Override
    protected Object parseResponse(JsonElement result) {
        return parseMembers(result);
    }

    public RemoveTeamMemberRequest(MutableLiveData<Result<List<TeamMember>>> result,
                                   long teamId,
                                   List<Long> memberUids) {
        super(result);
        this.teamId = teamId;
        this.memberUids = memberUids;
    }

    @Override
    protected String buildRequestBody() {
        JsonObject jsonObject = newJsonObject();
        jsonObject.addProperty("tid", teamId);
        jsonObject.add("members", JsonUtils.toJsonArray(memberUids));
        return jsonObject.toString();
    }

    protected List<TeamMember> parseMembers(JsonElement jsonElement) {
        List<TeamMember> members = null;
        if(jsonElement.isJsonObject()) {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            JsonArray jsonArray = jsonObject.getAsJsonArray("teamMember");
            members = JsonUtils.fromJsonArray(jsonArray, TeamMember.listType);
            //数据库操作
            if (members != null) {
                // The uids deleted locally come from the server's reply, not from memberUids, so
                // local rows change only for members the reply lists. toUid maps a null entry to
                // null instead of calling getUid on it.
                List<Long> uids = CollectionUtils.mapNotNull(members, (it) -> {return toUid(it);});
                // teamId scopes the deletion to this team; the same uid in another team is passed
                // with a different team id.
                service.getDatabase()
                        .getTeamMemberDao()
                        .deleteMembers(teamId, uids);
            }
        }
        return members;
    }

    /**
     * Static helper for the mapping lambda; it never dereferences a null member.
     */
    private static Long toUid(TeamMember it) {
        return it != null ? it.getUid() : null;
    }

    @Override
    protected String getPath() {
        return "/team/member/delete";
    }

    @Override
    protected String getMethod() {
        return "SEND";
    }

}
