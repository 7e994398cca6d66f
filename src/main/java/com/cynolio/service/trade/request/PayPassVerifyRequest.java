/*
 * Checks the payment password through the signed JSON POST and returns the "token" string from the
 * reply, in the same shape as PayPassSmsVerifyRequest.
 */
package com.cynolio.service.trade.request;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.response.Result;
import com.cynolio.service.util.JsonUtils;

import java.util.Map;

public class PayPassVerifyRequest extends SignedRequest<String> {

    private String payPassword;

    public PayPassVerifyRequest(MutableLiveData<Result<String>> liveData, String payPassword) {
        super(liveData);
        this.payPassword = payPassword;
    }

    /**
     * The password is always passed to the builder, even when empty, whereas PayPassUpdateRequest
     * drops empty values.
     */
    private Map buildParams() {
        ParamsBuilder builder = paramsBuilder(1);
        builder.put("paypass", payPassword);
        return builder.build();
    }

    @Override
    protected String buildRequestBody() {
        return JsonUtils.toJson(buildParams());
    }

    /**
     * Parses the same way as PayPassSmsVerifyRequest: null for a non-object payload, otherwise the
     * "token" member read as a string.
     */
    protected String parseToken(JsonElement rawToken) {
        if (rawToken.isJsonObject()) {
            JsonObject jsonObject = rawToken.getAsJsonObject();
            String token = (jsonObject != null) ? jsonObject.get("token").getAsString() : null;
            return token;
        } else {
            return null;
        }
    }

    @Override
    protected String parseBody(JsonElement payload) {
        return parseToken(payload);
    }

    @Override
    protected String getPath() {
        return "/trade/api/account/paypass/verify";
    }
}
