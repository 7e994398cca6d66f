/*
 * Asks /qr/get for a QR code string of the given QrCodeType, adding a team id only for team codes,
 * and returns the qrCode field of the reply.
 */
package com.cynolio.service.request.qrcode;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.model.QrCodeType;
import com.cynolio.service.net.request.BaseRequest;
import com.cynolio.service.response.Result;

public class QrCodeGetRequest extends BaseRequest {

    private QrCodeType type;
    private long teamId;

    public QrCodeGetRequest(MutableLiveData<Result<String>> liveData, QrCodeType type, long teamId) {
        super(liveData);
        this.type = type;
        this.teamId = teamId;
    }

    @Override
    protected Object parseResponse(JsonElement result) {
        return parseQrCode(result);
    }

    @Override
    protected String buildRequestBody() {
        JsonObject body = newJsonObject();
        body.addProperty("type", type.name());
        // For TEAM with teamId 42, the body has "type":"TEAM" and "tid":42; every other type sends
        // only its type, so teamId is ignored.
        if (type == QrCodeType.TEAM) {
            body.addProperty("tid", teamId);
        }
        return body.toString();
    }

    /**
     * A reply that is not an object yields null; an object reply is read through its qrCode member
     * as a string.
     */
    protected String parseQrCode(JsonElement result) {
        if (result.isJsonObject()) {
            return result.getAsJsonObject().get("qrCode").getAsString();
        } else {
            return null;
        }
    }

    @Override
    protected String getPath() {
        return "/qr/get";
    }

    @Override
    protected String getMethod() {
        return "SEND";
    }

}
