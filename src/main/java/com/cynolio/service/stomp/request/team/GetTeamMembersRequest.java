/*
 * Fetches chosen members of one team from /team/member/get with method SEND. buildRequestBody
 * sends the team id and the uid list, and parseResponse writes the returned members through the
 * team member DAO before handing them back as the result.
 */
package com.cynolio.service.stomp.request.team;

import androidx.lifecycle.MutableLiveData;

import com.cynolio.service.entity.TeamMember;
import com.cynolio.service.net.request.BaseRequest;
import com.cynolio.service.response.Result;
import com.cynolio.service.util.JsonUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * 获得群里指定成员的信息, 并保存到本地。
 */
public class GetTeamMembersRequest extends BaseRequest<List<TeamMember>> {
    private final long teamId;
    private final List<Long> uids;

    public GetTeamMembersRequest(MutableLiveData<Result<List<TeamMember>>> liveData, long teamId, List<Long> uids) {
        super(liveData);
        this.teamId = teamId;
        this.uids = uids;
    }

    @Override
    protected String buildRequestBody() {
        JsonObject body = newJsonObject();
        // With teamId 5 and uids [1, 2], the body gains "tid":5 and "uids":[1,2].
        body.addProperty("tid", teamId);
        body.add("uids", JsonUtils.toJsonArray(uids));
        return body.toString();
    }

    @Override
    protected List<TeamMember> parseResponse(JsonElement data) {
        // data must be a JSON object holding a teamMemberList array; Gson's getAsJsonObject throws
        // IllegalStateException when data is not an object.
        List<TeamMember> members = JsonUtils.fromJsonArray(data.getAsJsonObject().getAsJsonArray("teamMemberList"), TeamMember.listType);
        // A null list skips the insert and is returned as the result unchanged.
        if (members != null) {
            service.getDatabase().getTeamMemberDao().insertAll(members);
        }
        return members;
    }

    @Override
    protected String getPath() {
        return "/team/member/get";
    }

    @Override
    protected String getMethod() {
        return "SEND";
    }
}
