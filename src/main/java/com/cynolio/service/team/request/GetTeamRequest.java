/*
 * Fetches one team by id and returns both its TeamInfo and its member list as a Pair, read from
 * the teamInfo and teamMemberList fields of the reply. Unlike the create, invite and mute
 * requests, this parsing does not write members to the local database, so nothing here caches
 * them.
 */
package com.cynolio.service.team.request;

import android.util.Pair;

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
 * 查询群信息
 */
public class GetTeamRequest extends BaseRequest {

    private long teamId;

    @Override
    protected Object parseResponse(JsonElement result) {
        return parseTeamWithMembers(result);
    }

    public GetTeamRequest(MutableLiveData<Result<Pair<TeamInfo, List<TeamMember>>>> result,
                          long teamId) {
        super(result);
        this.teamId = teamId;
    }

    @Override
    protected String buildRequestBody() {
        JsonObject jsonObject = newJsonObject();
        jsonObject.addProperty("tid", teamId);
        return jsonObject.toString();
    }

    /**
     * Returns null for a non-object reply. For an object reply a Pair is always built from
     * whatever the two decodes return, so a null from either decode ends up inside the Pair rather
     * than replacing it; check first and second separately.
     */
    protected Pair<TeamInfo, List<TeamMember>> parseTeamWithMembers(JsonElement jsonElement) {
        Pair<TeamInfo, List<TeamMember>> outPair = null;
        if(jsonElement.isJsonObject()) {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            TeamInfo teamInfo = JsonUtils.fromJsonElement(jsonObject.get("teamInfo"), TeamInfo.class);
            JsonArray jsonArray = jsonObject.getAsJsonArray("teamMemberList");
            List<TeamMember> teamMembers = JsonUtils.fromJsonArray(jsonArray, TeamMember.listType);
            outPair = new Pair<>(teamInfo, teamMembers);
        }
        return outPair;
    }

    @Override
    protected String getPath() {
        return "/team/get";
    }

    @Override
    protected String getMethod() {
        return "SEND";
    }

}
