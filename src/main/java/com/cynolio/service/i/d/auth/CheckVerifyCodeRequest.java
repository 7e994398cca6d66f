/*
 * Submits a mobile number, a typed verification code and its key so the server can check them for
 * a given SmsScene. The device id from LoginSession goes along in the same flat body. The reply
 * content is never read. parseResult turns any reply that reaches it into true, matching the
 * Result<Boolean> LiveData taken by the constructor.
 */
package com.cynolio.service.i.d.auth;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.entity.LoginSession;
import com.cynolio.service.net.request.BaseRequest;
import com.cynolio.service.model.SmsScene;
import com.cynolio.service.response.Result;

public class CheckVerifyCodeRequest extends BaseRequest {

    private String mobile;
    private String key;
    private String code;
    private SmsScene verifyType;

    public CheckVerifyCodeRequest(MutableLiveData<Result<Boolean>> liveData, String mobile, String key, String code, SmsScene verifyType) {
        super(liveData);
        this.mobile = mobile;
        this.key = key;
        this.code = code;
        this.verifyType = verifyType;
    }

    @Override
    protected String buildRequestBody() {
        JsonObject body = newJsonObject();
        body.addProperty("mobile", this.mobile);
        body.addProperty("key", this.key);
        body.addProperty("code", this.code);
        body.addProperty("deviceId", LoginSession.getDeviceId());
        // The scene is sent as type through getValue(). A null verifyType therefore throws a
        // NullPointerException when the body is built.
        body.addProperty("type", this.verifyType.getValue());
        return body.toString();
    }

    @Override
    protected Object parseResponse(JsonElement json) {
        return parseResult(json);
    }

    /**
     * Ignores json entirely and always returns true. No path here yields false or null.
     */
    protected Boolean parseResult(JsonElement json) {
        return true;
    }

    @Override
    protected String getPath() {
        return "/auth/check/verifyCode";
    }

    @Override
    protected String getMethod() {
        return "SEND";
    }
}
