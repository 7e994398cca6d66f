/*
 * Fetches a session key and turns the reply into an ExpiringToken whose lifetime is in
 * milliseconds. The constructor takes a raw MutableLiveData, so the compiler does not tie the
 * delivered value to ExpiringToken.
 */
package com.cynolio.service.i.d.auth;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.net.request.BaseRequest;
import com.cynolio.service.model.ExpiringToken;

public class SessionKeyRequest extends BaseRequest {

    public SessionKeyRequest(MutableLiveData liveData) {
        super(liveData);
    }

    @Override
    protected String buildRequestBody() {
        // An empty object, serialized as {}, is still sent as the body.
        JsonObject body = newJsonObject();
        return body.toString();
    }

    @Override
    protected Object parseResponse(JsonElement json) {
        return parseSessionKey(json);
    }

    /**
     * Returns a usable token only when key is non-empty and ttl is positive, converting seconds to
     * milliseconds: ttl 300 becomes 300000. Any other reply, including a non-object, yields
     * ExpiringToken("", 0) rather than null.
     */
    protected ExpiringToken parseSessionKey(JsonElement json) {
        if (json.isJsonObject()) {
            JsonObject obj = json.getAsJsonObject();
            String key = null;
            if (obj.has("key"))
                key = obj.get("key").getAsString();
            long duration = 0;
            if (obj.has("ttl"))
                duration = obj.get("ttl").getAsLong(); // ttl : seconds
            if (!TextUtils.isEmpty(key) && duration > 0) {
                return new ExpiringToken(key, duration * 1000);
            }
        }
        return new ExpiringToken("", 0);
    }

    @Override
    protected String getPath() {
        return "/auth/sessionKey";
    }

    @Override
    protected String getMethod() {
        return "SEND";
    }

}
