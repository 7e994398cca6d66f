/*
 * Sends caller-prepared text to /sync with method SEND and takes no value from the reply.
 */
package com.cynolio.service.stomp.request;

import androidx.lifecycle.MutableLiveData;

import com.cynolio.service.net.request.BaseRequest;
import com.cynolio.service.response.Result;
import com.google.gson.JsonElement;

/**
 * 上报本地的同步点(seq/时间戳), 服务端随后推送比它们新的 /notify/sync/* 数据。
 */
public class CheckUserRequest extends BaseRequest<Long> {
    /**
     * Sent as the whole request body with no changes, so it must already be the complete body
     * text.
     */
    private final String data;

    public CheckUserRequest(MutableLiveData<Result<Long>> liveData, String data) {
        super(liveData);
        this.data = data;
    }

    @Override
    protected String buildRequestBody() {
        return data;
    }

    @Override
    protected Long parseResponse(JsonElement data) {
        // The reply's data is not read, and the result is always null.
        return null;
    }

    @Override
    protected String getPath() {
        return "/sync";
    }

    @Override
    protected String getMethod() {
        return "SEND";
    }
}
