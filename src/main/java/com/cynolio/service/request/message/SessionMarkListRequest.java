/*
 * Fetches the marks stored for one session from /msg/get/mark, sending the session id and the enum
 * name of its type, and turns the reply's sessionMarkList array into a list of SessionIndex. Only
 * buildRequestBody reads the stored fields; parsing depends on the reply alone.
 */
package com.cynolio.service.request.message;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.entity.msg.SessionType;
import com.cynolio.service.model.SessionIndex;
import com.cynolio.service.net.request.BaseRequest;
import com.cynolio.service.response.Result;
import com.cynolio.service.util.JsonUtils;

import java.util.List;

public class SessionMarkListRequest extends BaseRequest {

    private long sessionId;
    private SessionType sessionType;

    public SessionMarkListRequest(MutableLiveData<Result<List<SessionIndex>>> liveData, long sessionId, SessionType sessionType) {
        super(liveData);
        this.sessionId = sessionId;
        this.sessionType = sessionType;
    }

    @Override
    protected Object parseResponse(JsonElement result) {
        return  parseSessionMarks(result);
    }

    @Override
    protected String buildRequestBody() {
        JsonObject body = newJsonObject();
        body.addProperty("sessionId", sessionId);
        body.addProperty("sessionType", sessionType.name());
        return body.toString();
    }

    /**
     * A reply that is not an object yields null rather than an empty list; an object reply's
     * sessionMarkList is handed to JsonUtils.fromJsonArray with the SessionIndex.LIST_TYPE token.
     */
    protected List<SessionIndex> parseSessionMarks(JsonElement result) {
        if (result.isJsonObject()) {
            JsonArray array = result.getAsJsonObject().getAsJsonArray("sessionMarkList");
            return JsonUtils.fromJsonArray(array, SessionIndex.LIST_TYPE);
        } else {
            return null;
        }
    }

    @Override
    protected String getPath() {
        return "/msg/get/mark";
    }

    @Override
    protected String getMethod() {
        return "SEND";
    }

}
