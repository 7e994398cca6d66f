/*
 * Asks the server to send a verification code to a mobile number for a given SmsScene, with the
 * device id alongside. parsePair reduces the reply to two values: the verification key, and a flag
 * saying whether the number is already registered. The Pair matches the Result<Pair<String,
 * Boolean>> LiveData taken by the constructor.
 */
package com.cynolio.service.i.d.auth;

import android.util.Pair;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.entity.LoginSession;
import com.cynolio.service.net.request.BaseRequest;
import com.cynolio.service.model.SmsScene;
import com.cynolio.service.response.Result;

public class SendVerifyCodeRequest extends BaseRequest {

    private String mobile;
    private SmsScene verifyType;

    public SendVerifyCodeRequest(MutableLiveData<Result<Pair<String, Boolean>>> liveData, String mobile, SmsScene verifyType) {
        super(liveData);
        this.mobile = mobile;
        this.verifyType = verifyType;
    }

    @Override
    protected String buildRequestBody() {
        JsonObject body = newJsonObject();
        body.addProperty("mobile", this.mobile);
        body.addProperty("deviceId", LoginSession.getDeviceId());
        // The scene's getValue() is what the server receives as type. verifyType must not be null
        // or the body cannot be built.
        body.addProperty("type", this.verifyType.getValue());
        return body.toString();
    }

    @Override
    protected Object parseResponse(JsonElement json) {
        return parsePair(json);
    }

    /**
     * Example: {"key":"k1","reg":true} gives Pair("k1", true). A missing key gives a null first
     * value, and a missing reg gives false rather than null. A reply that is not an object gives
     * null instead of a Pair.
     */
    protected Pair<String, Boolean> parsePair(JsonElement json) {
        if (json.isJsonObject()) {
            JsonObject obj = json.getAsJsonObject();

            JsonElement key = obj.get("key");
            String verifyKey = key != null ? key.getAsString() : null;

            JsonElement reg = obj.get("reg");
            Boolean hasRegistered = reg != null ? reg.getAsBoolean() : false;

            return new Pair<>(verifyKey, hasRegistered);
        }

        return null;
    }

    @Override
    protected String getPath() {
        return "/auth/send/verifyCode";
    }

    @Override
    protected String getMethod() {
        return "SEND";
    }
}
