/*
 * Requests an access code for one app through the /js-api endpoint and returns the code string
 * from the reply. The body wraps the app id in a data object under the action GET_ACCESS_CODE and
 * asks for the single policy USER_INFO.
 */
package com.cynolio.service.request.oauth;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.net.request.BaseRequest;
import com.cynolio.service.response.Result;

public class AccessCodeRequest extends BaseRequest {

    private String appId;

    public AccessCodeRequest(MutableLiveData<Result<String>> liveData, String appId) {
        super(liveData);
        this.appId = appId;
    }

    @Override
    protected Object parseResponse(JsonElement result) {
        return parseAccessCode(result);
    }

    @Override
    protected String buildRequestBody() {
        // Resulting shape: action GET_ACCESS_CODE at the top, with data holding appId and a
        // policyList array containing only USER_INFO.
        JsonObject body = newJsonObject();
        body.addProperty("action", "GET_ACCESS_CODE");
        JsonObject data = newJsonObject();
        data.addProperty("appId", appId);
        JsonArray array = new JsonArray();
        array.add("USER_INFO");
        data.add("policyList", array);
        body.add("data", data);
        return body.toString();
    }

    /**
     * Returns null both when the reply is not an object and when it has no code field.
     */
    protected String parseAccessCode(JsonElement result) {
        if (result.isJsonObject()) {
            JsonElement code = result.getAsJsonObject().get("code");
            return code != null ? code.getAsString() : null;
        } else {
            return null;
        }
    }

    @Override
    protected String getPath() {
        return "/js-api";
    }

    @Override
    protected String getMethod() {
        return "SEND";
    }

}
