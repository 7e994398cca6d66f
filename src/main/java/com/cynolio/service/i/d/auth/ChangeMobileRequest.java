/*
 * Builds the request that moves the account to a new mobile number, backed by a verification code
 * and its key. buildRequestBody nests code and key under verifyCode next to the new mobile.
 * parseResponse hands the reply to parseUser. The UserInfo that parseUser returns matches the
 * Result<UserInfo> LiveData the constructor passes to BaseRequest.
 */
package com.cynolio.service.i.d.auth;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.entity.UserInfo;
import com.cynolio.service.net.request.BaseRequest;
import com.cynolio.service.response.Result;
import com.cynolio.service.util.JsonUtils;

public class ChangeMobileRequest extends BaseRequest {

    private String key;
    private String code;
    private String mobile;

    public ChangeMobileRequest(MutableLiveData<Result<UserInfo>> liveData, String key, String code, String mobile) {
        super(liveData);
        this.key = key;
        this.code = code;
        this.mobile = mobile;
    }

    @Override
    protected String buildRequestBody() {
        // Resulting shape: {"mobile":"…","verifyCode":{"code":"…","key":"…"}}, with code and key
        // kept together in the nested object.
        JsonObject body = newJsonObject();
        body.addProperty("mobile", this.mobile);

        JsonObject verifyCode = newJsonObject();
        verifyCode.addProperty("code", this.code);
        verifyCode.addProperty("key", this.key);

        body.add("verifyCode", verifyCode);
        return body.toString();
    }

    @Override
    protected Object parseResponse(JsonElement json) {
        return parseUser(json);
    }

    /**
     * Converts the userInfo member to UserInfo. Returns null when the reply is not an object, or
     * when userInfo is missing or is not itself an object, such as a JSON null value.
     */
    protected UserInfo parseUser(JsonElement json) {
        if (json.isJsonObject()) {
            JsonElement userInfo = json.getAsJsonObject().get("userInfo");
            if (userInfo != null && userInfo.isJsonObject())
                return JsonUtils.fromJsonElement(userInfo, UserInfo.class);
        }
        return null;
    }

    @Override
    protected String getPath() {
        return "/auth/changeMobile";
    }

    @Override
    protected String getMethod() {
        return "SEND";
    }
}
