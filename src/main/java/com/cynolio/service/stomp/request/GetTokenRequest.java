/*
 * Asks /oss/token with method SEND and hands back the reply's data as text, whatever JSON shape it
 * has.
 */
package com.cynolio.service.stomp.request;

import androidx.lifecycle.MutableLiveData;

import com.cynolio.service.net.request.BaseRequest;
import com.cynolio.service.response.Result;
import com.google.gson.JsonElement;

/**
 * 获取 OSS 的 STS 临时凭证, 结果为凭证的 JSON 文本。
 */
public class GetTokenRequest extends BaseRequest<String> {

    public GetTokenRequest(MutableLiveData<Result<String>> liveData) {
        super(liveData);
    }

    @Override
    protected String buildRequestBody() {
        // The body is whatever newJsonObject produces, with nothing added.
        return newJsonObject().toString();
    }

    @Override
    protected String parseResponse(JsonElement data) {
        // A JSON string comes back without its quotes, while an object or array is serialized, so
        // the data object {"a":1} yields the text {"a":1}.
        return data.isJsonPrimitive() ? data.getAsString() : data.toString();
    }

    @Override
    protected String getPath() {
        return "/oss/token";
    }

    @Override
    protected String getMethod() {
        return "SEND";
    }
}
