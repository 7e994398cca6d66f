/*
 * Lists the clubs of one team. The body holds only tid, and the reply's teamClubList array is
 * decoded into TeamClub objects that are returned without being cached locally.
 */
package com.cynolio.service.team.request;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.entity.TeamClub;
import com.cynolio.service.net.request.BaseRequest;
import com.cynolio.service.response.Result;
import com.cynolio.service.util.JsonUtils;

import java.util.List;

/**
 * 查询俱乐部
 */
public class ListTeamClubRequest extends BaseRequest {

    private long teamId;

    @Override
    protected Object parseResponse(JsonElement result) {
        return parseClubList(result);
    }

    public ListTeamClubRequest(MutableLiveData<Result<List<TeamClub>>> result, long teamId) {
        super(result);
        this.teamId = teamId;
    }

    @Override
    protected String buildRequestBody() {
        JsonObject jsonObject = newJsonObject();
        jsonObject.addProperty("tid", teamId);
        return jsonObject.toString();
    }

    protected List<TeamClub> parseClubList(JsonElement jsonElement) {
        List<TeamClub> clubs = null;
        if(jsonElement.isJsonObject()) {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            // If teamClubList is missing, Gson's getAsJsonArray returns null and that null is
            // handed to fromJsonArray. A non-object reply skips decoding altogether and returns
            // null.
            JsonArray jsonArray = jsonObject.getAsJsonArray("teamClubList");
            clubs = JsonUtils.fromJsonArray(jsonArray, TeamClub.listType);
        }
        return clubs;
    }

    @Override
    protected String getPath() {
        return "/team/club/list";
    }

    @Override
    protected String getMethod() {
        return "SEND";
    }

}
