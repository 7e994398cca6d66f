/*
 * Sends a nickname and icon change to /user/update and returns the time value found in the
 * response data.
 */
package com.cynolio.service.user.request;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.net.request.BaseRequest;
import com.cynolio.service.response.Result;

public class UpdateUserRequest extends BaseRequest<Long> {
    private String nick;
    private String icon;

    public UpdateUserRequest(MutableLiveData<Result<Long>> result, String nick, String icon) {
        super(result);
        this.nick = nick;
        this.icon = icon;
    }

    @Override
    protected String getPath() {
        return "/user/update";
    }

    @Override
    protected String getMethod() {
        return "SEND";
    }

    @Override
    protected String buildRequestBody() {
        JsonObject body = newJsonObject();

        JsonObject userInfo = newJsonObject();
        // Empty or null values are left out, so only the given fields are sent; if both are empty,
        // the body carries an empty userInfo object.
        if (!TextUtils.isEmpty(nick)) {
            userInfo.addProperty("nick", nick);
        }
        if (!TextUtils.isEmpty(icon)) {
            userInfo.addProperty("icon", icon);
        }
        body.add("userInfo", userInfo);
        return body.toString();
    }

    @Override
    protected Long parseResponse(JsonElement dataJson) {
        return parseTime(dataJson);
    }

    /**
     * Returns 0L when data is not a JSON object; otherwise it returns the time field read as a
     * long.
     */
    protected Long parseTime(JsonElement dataJson) {
        if (dataJson.isJsonObject()) {
            JsonObject dataJsonObj = dataJson.getAsJsonObject();
            Long time = dataJsonObj.get("time").getAsLong();
            return time;
        }
        return 0L;
    }
}
