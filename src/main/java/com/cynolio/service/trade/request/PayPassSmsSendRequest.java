/*
 * Asks the server to send an SMS verification code to a mobile number, using the signed JSON POST
 * at the paypass endpoint. The "code" object of the reply is decoded into a VerifyCode.
 */
package com.cynolio.service.trade.request;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.model.VerifyCode;
import com.cynolio.service.response.Result;
import com.cynolio.service.util.JsonUtils;

import java.util.Map;

public class PayPassSmsSendRequest extends SignedRequest<VerifyCode> {

    private String mobile;

    public PayPassSmsSendRequest(MutableLiveData<Result<VerifyCode>> liveData, String mobile) {
        super(liveData);
        this.mobile = mobile;
    }

    /**
     * The body is the single entry {"mobile": mobile}.
     */
    private Map buildParams() {
        ParamsBuilder builder = paramsBuilder(1);
        builder.put("mobile", mobile);
        return builder.build();
    }

    @Override
    protected String buildRequestBody() {
        return JsonUtils.toJson(buildParams());
    }

    /**
     * Returns null for a non-object payload; otherwise only the nested "code" member is decoded,
     * and the rest of the reply is ignored.
     */
    protected VerifyCode parseSmsResult(JsonElement rawCode) {
        if (rawCode.isJsonObject()) {
            JsonObject jsonObject = rawCode.getAsJsonObject();
            VerifyCode code = JsonUtils.fromJsonElement(
                    (jsonObject != null) ? jsonObject.getAsJsonObject("code") : null,
                    VerifyCode.class);
            return code;
        } else {
            return null;
        }
    }

    @Override
    protected VerifyCode parseBody(JsonElement payload) {
        return parseSmsResult(payload);
    }

    @Override
    protected String getPath() {
        return "/trade/api/account/paypass/sms/send";
    }
}
