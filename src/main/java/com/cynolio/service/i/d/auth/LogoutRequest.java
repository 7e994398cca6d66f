/*
 * Fires a logout call that carries no body and feeds no LiveData. The constructor passes null to
 * BaseRequest, buildRequestBody returns null, and parseVoid discards the reply by returning null.
 */
package com.cynolio.service.i.d.auth;

import com.google.gson.JsonElement;
import com.cynolio.service.net.request.BaseRequest;

public class LogoutRequest extends BaseRequest {

    public LogoutRequest() {
        super(null);
    }

    @Override
    protected String buildRequestBody() {
        return null;
    }

    @Override
    protected Object parseResponse(JsonElement json) {
        return parseVoid(json);
    }

    protected Void parseVoid(JsonElement json) {
        return null;
    }


    @Override
    protected String getPath() {
        return "/auth/logout";
    }

    @Override
    protected String getMethod() {
        return "SEND";
    }

}
