/*
 * Requests a card page by sending the shared return URL. It returns the url string from the
 * reply's data object, or null when data is not an object or has no url.
 */
package com.cynolio.service.trade.request;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class QueryCardRequest extends YeepayBaseRequest {

    public QueryCardRequest(MutableLiveData owner) {
        super(owner);
    }

    @Override
    protected String buildRequestBody() {
        final JsonObject params = new JsonObject();
        params.addProperty("redirectUrl", YeepayUrls.returnUrl);
        return params.toString();
    }

    @Override
    protected String getPath() {
        return "/trade/api/yeepay/account/queryCard";
    }

    @Override
    protected Object parseData(JsonElement root, JsonElement data) {
        return extractUrl(root, data);
    }

    /**
     * Reads only data; root is not consulted.
     */
    protected String extractUrl(JsonElement root, JsonElement data) {
        if (data.isJsonObject()) {
            final JsonObject object = data.getAsJsonObject();
            if (object.has("url")) {
                return object.get("url").getAsString();
            }
        }
        return null;
    }
}
