/*
 * Removes the current user from a team and can optionally hand ownership to another member. The
 * reply is ignored and true is returned.
 */
package com.cynolio.service.team.request;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.net.request.BaseRequest;
import com.cynolio.service.response.Result;

/**
 * 退群
 */
public class LeaveTeamRequest extends BaseRequest {

    private long teamId;
    /**
     * Boxed so that null can mean no new owner.
     */
    private Long newOwnerUid;

    @Override
    protected Object parseResponse(JsonElement result) {
        return parseResult(result);
    }

    public LeaveTeamRequest(MutableLiveData<Result<Boolean>> result,
                            long teamId, Long newOwnerUid) {
        super(result);
        this.teamId = teamId;
        this.newOwnerUid = newOwnerUid;
    }

    @Override
    protected String buildRequestBody() {
        JsonObject jsonObject = newJsonObject();
        jsonObject.addProperty("tid", teamId);
        // When newOwnerUid is null, the key is left out rather than sent as JSON null. A value
        // such as 42 is sent as the number 42.
        if(newOwnerUid != null) {
            jsonObject.addProperty("newOwnerUid", newOwnerUid);
        }
        return jsonObject.toString();
    }

    protected Boolean parseResult(JsonElement result) {
        return true;
    }

    @Override
    protected String getPath() {
        return "/team/member/leave";
    }

    @Override
    protected String getMethod() {
        return "SEND";
    }

}
