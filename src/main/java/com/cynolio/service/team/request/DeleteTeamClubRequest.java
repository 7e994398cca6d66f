/*
 * Asks the server to delete one club of a team, sending the team id as tid and the club id as id.
 * The reply content is ignored and the caller receives true.
 */
package com.cynolio.service.team.request;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.net.request.BaseRequest;
import com.cynolio.service.response.Result;

/**
 * 删除俱乐部
 */
public class DeleteTeamClubRequest extends BaseRequest {

    private long clubId;
    private long teamId;

    @Override
    protected Object parseResponse(JsonElement result) {
        return parseResult(result);
    }

    /**
     * Arguments arrive as teamId then clubId, the reverse of the field declarations, so callers
     * must pass the team id first.
     */
    public DeleteTeamClubRequest(MutableLiveData<Result<Boolean>> result,
                                 long teamId,
                                 long clubId) {
        super(result);
        this.clubId = clubId;
        this.teamId = teamId;
    }

    @Override
    protected String buildRequestBody() {
        JsonObject jsonObject = newJsonObject();
        jsonObject.addProperty("tid", teamId);
        jsonObject.addProperty("id", clubId);
        return jsonObject.toString();
    }

    /**
     * Returns true for any element, including a non-object, so the Boolean result carries no
     * information beyond parseResponse having been reached.
     */
    protected Boolean parseResult(JsonElement jsonElement) {
        return true;
    }

    @Override
    protected String getPath() {
        return "/team/club/del";
    }

    @Override
    protected String getMethod() {
        return "SEND";
    }

}
