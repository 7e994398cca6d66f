/*
 * Fetches one user by id from /user/get and converts the response's userInfo object into a
 * UserInfo. The result is delivered through the result LiveData passed to BaseRequest.
 */
package com.cynolio.service.user.request;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.entity.UserInfo;
import com.cynolio.service.net.request.BaseRequest;
import com.cynolio.service.response.Result;
import com.cynolio.service.util.JsonUtils;

public class GetUserRequest extends BaseRequest<UserInfo> {

    private Long uid;

    public GetUserRequest(MutableLiveData<Result<UserInfo>> result, Long uid) {
        super(result);
        this.uid = uid;
    }

    @Override
    protected String getPath() {
        return "/user/get";
    }

    @Override
    protected String getMethod() {
        return "SEND";
    }

    @Override
    protected String buildRequestBody() {
        JsonObject body = newJsonObject();
        // uid is a boxed Long; Gson writes a null uid as a JSON null.
        body.addProperty("uid", uid);
        return body.toString();
    }

    @Override
    protected UserInfo parseResponse(JsonElement dataJson) {
        return parseUser(dataJson);
    }

    /**
     * Returns null when data is not an object, or when userInfo is missing or not an object.
     */
    protected UserInfo parseUser(JsonElement dataJson) {
        if (dataJson.isJsonObject()) {
            JsonObject dataJsonObj = dataJson.getAsJsonObject();

            JsonElement userInfoJson = dataJsonObj.get("userInfo");
            if (userInfoJson != null && userInfoJson.isJsonObject()) {
                UserInfo info = JsonUtils.fromJsonElement(userInfoJson, UserInfo.class);
                return info;
            }
        }
        return null;
    }

}
