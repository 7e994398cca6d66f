/*
 * Asks the Yeepay wallet endpoint for a password-management page. The body carries only the return
 * URL taken from YeepayUrls, and the result is the "url" string inside the yeepay part of the
 * reply.
 */
package com.cynolio.service.trade.request;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.response.Result;

public class YeepayManagePasswordRequest extends YeepayBaseRequest<String> {

    public YeepayManagePasswordRequest(MutableLiveData<Result<String>> liveData) {
        super(liveData);
    }

    @Override
    protected String parseData(JsonElement response, JsonElement yeepay) {
        return parseUrl(response, yeepay);
    }

    @Override
    protected String buildRequestBody() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("redirectUrl", YeepayUrls.returnUrl);
        return jsonObject.toString();
    }

    /**
     * Reads only the yeepay member, not the wider response, and returns null when yeepay is not an
     * object or has no "url".
     */
    protected String parseUrl(JsonElement response, JsonElement yeepay) {
        if (yeepay.isJsonObject()) {
            final JsonObject payload = yeepay.getAsJsonObject();
            if (payload.has("url")) {
                return payload.get("url").getAsString();
            }
        }
        return null;
    }

    @Override
    protected String getPath() {
        return "/trade/api/yeepay/account/managePassword";
    }
}
