/*
 * Builds a login call from a ContactInfo credential in one of two shapes, chosen by mobileLogin,
 * and turns the reply into a LoginSession. Both shapes add a nested verifyCode, the device id, and
 * an accountType taken from the credential's getExtra() enum. parseResponse delegates to
 * parseAccount, which passes the session to LoginSession.save before returning it.
 */
package com.cynolio.service.i.d.auth;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.entity.ContactInfo;
import com.cynolio.service.entity.LoginSession;
import com.cynolio.service.net.request.BaseRequest;
import com.cynolio.service.response.Result;
import com.cynolio.service.util.JsonUtils;

public class LoginRequest extends BaseRequest {

    private ContactInfo credential;
    private boolean mobileLogin;

    public LoginRequest(MutableLiveData<Result<LoginSession>> liveData, ContactInfo credential, boolean mobileLogin) {
        super(liveData);
        this.credential = credential;
        this.mobileLogin = mobileLogin;
    }

    @Override
    protected String buildRequestBody() {
        JsonObject body = newJsonObject();
        // Mobile login sends only account, read from getKey(). Otherwise account comes from
        // getLastTime() and loginToken from getEmail(). Which credential fields are read depends
        // on this flag.
        if (mobileLogin) {
            body.addProperty("account", this.credential.getKey());
        } else {
            body.addProperty("account", this.credential.getLastTime());
            body.addProperty("loginToken", this.credential.getEmail());
        }

        // Sent in both modes, with code read from getRemark() and key from getAvatar().
        JsonObject verifyCode = newJsonObject();
        verifyCode.addProperty("code", this.credential.getRemark());
        verifyCode.addProperty("key", this.credential.getAvatar());

        body.add("verifyCode", verifyCode);

        body.addProperty("deviceId", LoginSession.getDeviceId());
        // The enum constant's name is upper-cased, so a constant named mobile would be sent as
        // MOBILE. A null getExtra() throws here.
        body.addProperty("accountType", this.credential.getExtra().name().toUpperCase());

        return body.toString();
    }

    @Override
    protected Object parseResponse(JsonElement json) {
        return parseAccount(json);
    }

    /**
     * Deserializes the whole reply as LoginSession. A null result is returned as is, without
     * saving. Here save is called before status is set to 2.
     */
    protected LoginSession parseAccount(JsonElement json) {
        LoginSession session = JsonUtils.fromJsonElement(json, LoginSession.class);
        if (session != null) {
            LoginSession.save(session);
            session.status = 2;
        }
        return session;
    }

    @Override
    protected String getPath() {
        return "/auth/login";
    }

    @Override
    protected String getMethod() {
        return "SEND";
    }
}
