/*
 * Fetches the current transfer limits from the Yeepay service with an empty JSON body and
 * deserialises them into a TransferLimit. parseResponse is overridden so that the whole reply
 * object becomes the payload. That payload is wrapped in a Result carrying the success code.
 */
package com.cynolio.service.trade.request;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.model.TransferLimit;
import com.cynolio.service.response.ErrorCode;
import com.cynolio.service.response.Result;
import com.cynolio.service.response.StatusInfo;
import com.cynolio.service.util.JsonUtils;

public class TransferContextRequest extends YeepayBaseRequest {

    public TransferContextRequest(MutableLiveData liveData) {
        super(liveData);
    }

    @Override
    protected String buildRequestBody() {
        JsonObject jsonObject = new JsonObject();
        return jsonObject.toString();
    }

    @Override
    protected Result parseResponse(int status, JsonElement element) {
        // The element must be a JSON object, since getAsJsonObject throws IllegalStateException
        // otherwise.
        JsonObject object = element.getAsJsonObject();
        // The reply object is passed in the header position because parseContext reads only its
        // header argument.
        Object payLoad =  parseContext(object,null);
        return new Result<>(new StatusInfo(ErrorCode.SUCCESS.getCode()), payLoad);
    }

    @Override
    protected String getPath() {
        return "/trade/api/yeepay/transfer/getTransferContext";
    }

    /**
     * Deserialises the header argument with JsonUtils; data is not read.
     */
    protected TransferLimit parseContext(JsonElement header, JsonElement data) {
        return JsonUtils.fromJsonElement(header, TransferLimit.class);
    }

    @Override
    protected Object parseData(JsonElement header, JsonElement data) {
        return parseContext(header,data);
    }
}
