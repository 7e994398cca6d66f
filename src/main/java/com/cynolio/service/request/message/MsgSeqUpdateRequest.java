/*
 * Posts a string built by the caller, unchanged, to /msg/seq/update and treats any reply as
 * success.
 */
package com.cynolio.service.request.message;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.cynolio.service.net.request.BaseRequest;
import com.cynolio.service.response.Result;

public class MsgSeqUpdateRequest extends BaseRequest {

    private String content;

    public MsgSeqUpdateRequest(MutableLiveData<Result<Boolean>> liveData, String content) {
        super(liveData);
        this.content = content;
    }

    @Override
    protected Object parseResponse(JsonElement result) {
        return parseSeqUpdate(result);
    }

    @Override
    protected String buildRequestBody() {
        // No JSON is built here, so content must already be in the form the server expects; unlike
        // the other requests, nothing passes through newJsonObject.
        return content;
    }

    /**
     * 本接口不需要返回
     */
    protected Boolean parseSeqUpdate(JsonElement result) {
        return true;
    }

    @Override
    protected String getPath() {
        return "/msg/seq/update";
    }

    @Override
    protected String getMethod() {
        return "SEND";
    }

}
