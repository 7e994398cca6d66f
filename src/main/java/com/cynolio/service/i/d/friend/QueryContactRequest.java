/*
 * Looks up a user by mobile number and converts the userInfo member of the reply into a UserInfo.
 * Only the mobile is sent in the body.
 */
package com.cynolio.service.i.d.friend;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.entity.UserInfo;
import com.cynolio.service.net.request.BaseRequest;
import com.cynolio.service.response.Result;
import com.cynolio.service.util.JsonUtils;

public class QueryContactRequest extends BaseRequest {

    private String mobile;

    public QueryContactRequest(MutableLiveData<Result<UserInfo>> liveData, String mobile) {
        super(liveData);
        this.mobile = mobile;
    }

    @Override
    protected String buildRequestBody() {
        JsonObject body = newJsonObject();
        body.addProperty("mobile", this.mobile);
        return body.toString();
    }

    @Override
    protected Object parseResponse(JsonElement json) {
        return parseUser(json);
    }


    /**
     * Unlike ChangeMobileRequest, the member is not checked before conversion. When userInfo is
     * absent, get returns null, and that null is what JsonUtils.fromJsonElement receives. A reply
     * that is not an object returns null directly.
     */
    protected UserInfo parseUser(JsonElement json) {
        if (json.isJsonObject()) {
            JsonElement data = json.getAsJsonObject().get("userInfo");
            return JsonUtils.fromJsonElement(data, UserInfo.class);
        }
        return null;
    }

    @Override
    protected String getPath() {
        return "/contact/query";
    }

    @Override
    protected String getMethod() {
        return "SEND";
    }
}
