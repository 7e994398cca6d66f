/*
 * Sends a mark for one session to /msg/mark, carrying the session id, the enum name of the session
 * type and an index, and reports plain success. The constructor stores the three values,
 * buildRequestBody serializes them, and parseResponse delegates to parseMarkResult, which ignores
 * the payload.
 */
package com.cynolio.service.request.message;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.entity.msg.SessionType;
import com.cynolio.service.net.request.BaseRequest;
import com.cynolio.service.response.Result;

public class MsgMarkRequest extends BaseRequest {

    private long sessionId;
    private SessionType sessionType;
    private long index;

    public MsgMarkRequest(MutableLiveData<Result<Boolean>> liveData, long sessionId, SessionType sessionType, long index) {
        super(liveData);
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.index = index;
    }

    @Override
    protected Object parseResponse(JsonElement result) {
        return parseMarkResult(result);
    }

    @Override
    protected String buildRequestBody() {
        JsonObject body = newJsonObject();
        body.addProperty("sessionId", sessionId);
        body.addProperty("sessionType", sessionType.name());
        body.addProperty("index", index);
        return body.toString();
    }

    /**
     * Yields true for any payload, so the caller learns nothing from the response body beyond
     * parsing having been reached.
     */
    protected Boolean parseMarkResult(JsonElement result) {
        return true;
    }

    @Override
    protected String getPath() {
        return "/msg/mark";
    }

    @Override
    protected String getMethod() {
        return "SEND";
    }

}
