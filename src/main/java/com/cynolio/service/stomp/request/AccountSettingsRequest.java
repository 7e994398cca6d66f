/*
 * Builds the settings update sent with method SEND to /user/settings. buildRequestBody puts each
 * given setting into a JSON object from newJsonObject, and parseResponse turns any reply into
 * true; the three settings are fixed when the request is constructed.
 */
package com.cynolio.service.stomp.request;

import androidx.lifecycle.MutableLiveData;

import com.cynolio.service.net.request.BaseRequest;
import com.cynolio.service.response.Result;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 设置用户全局配置: 推送设备号、通知和声音; 为 null 的项不发送。
 */
public class AccountSettingsRequest extends BaseRequest<Boolean> {
    /**
     * Each of these three may be null, and a null one leaves its key out of the body; with only
     * showNotice set to true, the body is whatever newJsonObject starts with plus
     * "showNotice":true.
     */
    private final String deviceId;
    private final Boolean showNotice;
    private final Boolean playSound;

    public AccountSettingsRequest(MutableLiveData<Result<Boolean>> liveData, String deviceId, Boolean showNotice, Boolean playSound) {
        super(liveData);
        this.deviceId = deviceId;
        this.showNotice = showNotice;
        this.playSound = playSound;
    }

    @Override
    protected String buildRequestBody() {
        JsonObject body = newJsonObject();
        if (deviceId != null) {
            body.addProperty("deviceId", deviceId);
        }
        if (showNotice != null) {
            body.addProperty("showNotice", showNotice);
        }
        if (playSound != null) {
            body.addProperty("playSound", playSound);
        }
        return body.toString();
    }

    @Override
    protected Boolean parseResponse(JsonElement data) {
        // The reply's data is never read; reaching parseResponse is enough to give true.
        return true;
    }

    @Override
    protected String getPath() {
        return "/user/settings";
    }

    @Override
    protected String getMethod() {
        return "SEND";
    }
}
