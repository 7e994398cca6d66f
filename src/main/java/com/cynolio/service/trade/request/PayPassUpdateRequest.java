/*
 * Sets the payment password through the signed JSON POST, sending the new password and an optional
 * token. It returns the integer found under "affect" in the reply.
 */
package com.cynolio.service.trade.request;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.response.Result;
import com.cynolio.service.util.JsonUtils;

import java.util.Map;

public class PayPassUpdateRequest extends SignedRequest<Integer> {

    private String payPassword;
    private String token;

    public PayPassUpdateRequest(MutableLiveData<Result<Integer>> liveData, String payPassword, String token) {
        super(liveData);
        this.payPassword = payPassword;
        this.token = token;
    }

    /**
     * Empty or null values are left out rather than sent; with payPassword "1234" and a null
     * token, the body holds only paypass.
     */
    private Map buildParams() {
        ParamsBuilder builder = paramsBuilder(2);
        if (!TextUtils.isEmpty(payPassword)) {
            builder.put("paypass", payPassword);
        }
        if (!TextUtils.isEmpty(token)) {
            builder.put("token", token);
        }
        return builder.build();
    }

    @Override
    protected String buildRequestBody() {
        return JsonUtils.toJson(buildParams());
    }

    /**
     * Returns null for a non-object payload. Otherwise "affect" is read with getAsInt, so a
     * missing member throws NullPointerException and a non-numeric one fails to convert.
     */
    protected Integer parseAffected(JsonElement rawAffected) {
        if (rawAffected.isJsonObject()) {
            JsonObject jsonObject = rawAffected.getAsJsonObject();
            Integer affected = (jsonObject != null) ? jsonObject.get("affect").getAsInt() : null;
            return affected;
        } else {
            return null;
        }
    }

    @Override
    protected Integer parseBody(JsonElement payload) {
        return parseAffected(payload);
    }

    @Override
    protected String getPath() {
        return "/trade/api/account/paypass/update";
    }
}
