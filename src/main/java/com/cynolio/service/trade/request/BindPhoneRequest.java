/*
 * Binds a phone number to the user by POSTing the number and the SMS verification code as override
 * parameters. Any reply body that reaches parseBody is taken as success.
 */
package com.cynolio.service.trade.request;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.cynolio.service.response.Result;
import com.cynolio.service.net.request.PostRequest;

import java.util.HashMap;
import java.util.Map;

public class BindPhoneRequest extends PostRequest<Boolean> {

    private String phone;
    private String smsCode;

    public BindPhoneRequest(MutableLiveData<Result<Boolean>> liveData, String phone, String smsCode) {
        super(liveData);
        this.phone = phone;
        this.smsCode = smsCode;
    }

    @Override
    protected Boolean parseBody(JsonElement data) {
        return parseResult(data);
    }

    @Override
    protected Map getOverrideMap() {
        final Map params = new HashMap<>();
        params.put("phone", phone);
        params.put("sms_verify_code", smsCode);
        return params;
    }

    /**
     * Ignores the payload and returns true, so the Boolean carries nothing beyond the fact that
     * parsing was reached.
     */
    protected Boolean parseResult(JsonElement object) {
        return true;
    }

    @Override
    protected String getPath() {
        return "/api/user/phone";
    }
}
