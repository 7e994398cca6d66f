/*
 * Registers a new mobile account from a ContactInfo and yields the resulting LoginSession. The
 * body follows the login layout: account from getKey(), a verifyCode object built from getRemark()
 * and getAvatar(), and the device id. It adds a fixed MOBILE accountType and a userInfo object
 * holding a nickname. parseAccount passes the returned session to LoginSession.save, so
 * registration ends the same way a login does.
 */
package com.cynolio.service.i.d.auth;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.entity.ContactInfo;
import com.cynolio.service.entity.LoginSession;
import com.cynolio.service.stomp.login.LoginType;
import com.cynolio.service.net.request.BaseRequest;
import com.cynolio.service.response.Result;
import com.cynolio.service.util.JsonUtils;

public class RegisterRequest extends BaseRequest {

    private ContactInfo credential;

    public RegisterRequest(MutableLiveData<Result<LoginSession>> liveData, ContactInfo credential) {
        super(liveData);
        this.credential = credential;
    }

    @Override
    protected String buildRequestBody() {
        JsonObject body = newJsonObject();
        body.addProperty("account", this.credential.getKey());
        // accountType is always LoginType.MOBILE here, unlike LoginRequest, which reads it from
        // the credential.
        body.addProperty("accountType", LoginType.MOBILE.name().toUpperCase());

        JsonObject verifyCode = newJsonObject();
        verifyCode.addProperty("code", this.credential.getRemark());
        verifyCode.addProperty("key", this.credential.getAvatar());

        body.add("verifyCode", verifyCode);

        body.addProperty("deviceId", LoginSession.getDeviceId());

        JsonObject userInfo = newJsonObject();
        // The nickname comes from getPhone(). When that is null or empty, an empty string is sent,
        // so userInfo always has a nick member.
        if (!TextUtils.isEmpty(this.credential.getPhone())) {
            userInfo.addProperty("nick", this.credential.getPhone());
        } else
            userInfo.addProperty("nick", "");

        body.add("userInfo", userInfo);

        return body.toString();
    }

    @Override
    protected Object parseResponse(JsonElement json) {
        return parseAccount(json);
    }

    /**
     * Matches LoginRequest.parseAccount except that status is set to 2 before save is called. A
     * null deserialization skips both steps.
     */
    protected LoginSession parseAccount(JsonElement json) {
        LoginSession session = JsonUtils.fromJsonElement(json, LoginSession.class);
        if (session != null) {
            session.status = 2;
            LoginSession.save(session);
        }
        return session;
    }

    @Override
    protected String getPath() {
        return "/auth/register";
    }

    @Override
    protected String getMethod() {
        return "SEND";
    }
}
