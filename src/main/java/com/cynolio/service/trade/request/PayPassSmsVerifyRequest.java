/*
 * Verifies an SMS code for the paypass endpoints. The mobile number, the entered code and a key
 * are sent as a signed JSON body, and the "token" string from the reply is returned to the caller.
 */
package com.cynolio.service.trade.request;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.response.Result;
import com.cynolio.service.util.JsonUtils;

import java.util.Map;

public class PayPassSmsVerifyRequest extends SignedRequest<String> {

    private String mobile;
    private String code;
    private String key;

    public PayPassSmsVerifyRequest(MutableLiveData<Result<String>> liveData, String mobile, String code, String key) {
        super(liveData);
        this.mobile = mobile;
        this.code = code;
        this.key = key;
    }


    /**
     * All three values go to the builder without an emptiness check. PayPassUpdateRequest, by
     * contrast, drops empty values.
     */
    private Map buildParams() {
        ParamsBuilder builder = paramsBuilder(3);
        builder.put("mobile", mobile);
        builder.put("code", code);
        builder.put("key", key);
        return builder.build();
    }

    @Override
    protected String buildRequestBody() {
        return JsonUtils.toJson(buildParams());
    }


    /**
     * For a JSON object payload, "token" is read with getAsString. When the object lacks "token",
     * Gson's get returns null and the call throws NullPointerException instead of returning null.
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
        return "/trade/api/account/paypass/sms/verify";
    }
}
