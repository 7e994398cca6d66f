/*
 * Dismisses a team by sending only its id under tid; the reply body is not examined and true is
 * reported.
 */
package com.cynolio.service.team.request;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.net.request.BaseRequest;
import com.cynolio.service.response.Result;

/**
 * 解散群
 */
public class DismissTeamRequest extends BaseRequest {

    private long teamId;

    @Override
    protected Object parseResponse(JsonElement result) {
        return parseResult(result);
    }

    public DismissTeamRequest(MutableLiveData<Result<Boolean>> result,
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
     * The argument is ignored and no local state is touched here, so cached team or member rows
     * are not removed by this class.
     */
    protected Boolean parseResult(JsonElement result) {
        return true;
    }

    @Override
    protected String getPath() {
        return "/team/dismiss";
    }

    @Override
    protected String getMethod() {
        return "SEND";
    }

}
