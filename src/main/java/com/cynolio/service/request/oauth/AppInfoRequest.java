/*
 * Looks up a mini app by id at /oauth/getAppInfo and maps the reply's appInfo field to a MiniApp.
 * The body holds only the app id; parseResponse forwards to parseAppInfo.
 */
package com.cynolio.service.request.oauth;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.model.MiniApp;
import com.cynolio.service.net.request.BaseRequest;
import com.cynolio.service.response.Result;
import com.cynolio.service.util.JsonUtils;

public class AppInfoRequest extends BaseRequest {

    private String appId;

    public AppInfoRequest(MutableLiveData<Result<MiniApp>> liveData, String appId) {
        super(liveData);
        this.appId = appId;
    }

    @Override
    protected Object parseResponse(JsonElement result) {
        return parseAppInfo(result);
    }

    @Override
    protected String buildRequestBody() {
        JsonObject body = newJsonObject();
        body.addProperty("appId", appId);
        return body.toString();
    }

    /**
     * A reply that is not an object gives null; for an object reply, the appInfo member, which may
     * itself be absent, is passed straight to JsonUtils.fromJsonElement with no check here.
     */
    protected MiniApp parseAppInfo(JsonElement result) {
        if (result.isJsonObject()) {
            JsonObject object = result.getAsJsonObject();
            return JsonUtils.fromJsonElement(object.get("appInfo"), MiniApp.class);
        } else {
            return null;
        }
    }

    @Override
    protected String getPath() {
        return "/oauth/getAppInfo";
    }

    @Override
    protected String getMethod() {
        return "SEND";
    }

}
