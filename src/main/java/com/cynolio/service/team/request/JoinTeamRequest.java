/*
 * Joins a given team directly, naming who invited the user and how the team was reached. The body
 * holds tid, inviter and sourceType. The reply is parsed the same way as the get-team reply, into
 * a Pair of TeamInfo and TeamMember list. Nothing is written to the database here, so the caller
 * is the only consumer of the returned members.
 */
package com.cynolio.service.team.request;

import android.util.Pair;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.entity.FriendSource;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.entity.TeamMember;
import com.cynolio.service.net.request.BaseRequest;
import com.cynolio.service.response.Result;
import com.cynolio.service.util.JsonUtils;

import java.util.List;

/**
 * 加入指定群
 */
public class JoinTeamRequest extends BaseRequest {

    private long teamId;
    private long inviterUid;
    private FriendSource sourceType;

    @Override
    protected Object parseResponse(JsonElement result) {
        return parseTeamWithMembers(result);
    }

    public JoinTeamRequest(MutableLiveData<Result<Pair<TeamInfo, List<TeamMember>>>> result,
                           long teamId, long inviterUid, FriendSource sourceType) {
        super(result);
        this.teamId = teamId;
        this.inviterUid = inviterUid;
        this.sourceType = sourceType;
    }

    @Override
    protected String buildRequestBody() {
        JsonObject jsonObject = newJsonObject();
        jsonObject.addProperty("tid", teamId);
        // inviterUid is a primitive long, so the inviter key is always present; whatever value the
        // caller passes, including 0, is sent as a number.
        jsonObject.addProperty("inviter", inviterUid);
        // sourceType must be non-null because name() is called on it. Its declared constant name
        // is what the server sees, so renaming the enum changes the request.
        jsonObject.addProperty("sourceType", sourceType.name());
        return jsonObject.toString();
    }

    /**
     * Returns null for a non-object reply; otherwise a Pair that may hold null halves when
     * teamInfo or teamMemberList is absent.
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
        return "/team/join";
    }

    @Override
    protected String getMethod() {
        return "SEND";
    }

}
