/*
 * Sends an application to join a team. The request carries the team id, a free-text message, and
 * where the user found the team as sourceType plus sourceData. The reply content is ignored and
 * true is returned.
 */
package com.cynolio.service.team.request;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.entity.FriendSource;
import com.cynolio.service.net.request.BaseRequest;
import com.cynolio.service.response.Result;

/**
 * 申请加入指定群
 */
public class JoinTeamApplyRequest extends BaseRequest {

    private long teamId;
    private String message;
    private FriendSource sourceType;
    private String sourceData;

    @Override
    protected Object parseResponse(JsonElement result) {
        return parseResult(result);
    }

    public JoinTeamApplyRequest(MutableLiveData<Result<Boolean>> result,
                                long teamId,
                                String message,
                                FriendSource sourceType,
                                String sourceData) {
        super(result);
        this.teamId = teamId;
        this.message = message;
        this.sourceType = sourceType;
        this.sourceData = sourceData;
    }

    @Override
    protected String buildRequestBody() {
        JsonObject jsonObject = newJsonObject();
        jsonObject.addProperty("tid", teamId);
        // message and sourceData may be null; Gson's addProperty stores a null string as JSON null
        // rather than skipping the key.
        jsonObject.addProperty("msg", message);
        // name() is called on sourceType, so a null source throws NullPointerException while the
        // body is built. The string sent is the constant's declared Java name, so renaming an enum
        // constant changes what the server receives.
        jsonObject.addProperty("sourceType", sourceType.name());
        jsonObject.addProperty("sourceData", sourceData);
        return jsonObject.toString();
    }

    /**
     * The reply is not inspected, so any element, even a non-object, gives true.
     */
    protected Boolean parseResult(JsonElement result) {
        return true;
    }

    @Override
    protected String getPath() {
        return "/team/joinApply";
    }

    @Override
    protected String getMethod() {
        return "SEND";
    }

}
