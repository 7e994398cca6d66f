/*
 * Base for the signed trade requests. Each subclass supplies a JSON body, addHeaders signs a
 * digest of that body together with the uid, a fresh nonce and the time, and execute POSTs that
 * body with the headers. getOverrideMap is sealed to null because parameters travel only in the
 * body.
 */
package com.cynolio.service.trade.request;

import androidx.lifecycle.MutableLiveData;

import com.cynolio.service.http.HttpHelper;
import com.cynolio.service.response.Result;
import com.cynolio.service.net.request.ApiRequest;
import com.cynolio.service.util.SignUtils;

import java.util.Map;
import java.util.UUID;

public abstract class SignedRequest<T> extends ApiRequest<T> {

    SignedRequest(MutableLiveData<Result<T>> liveData) {
        super(liveData);
    }

    @Override
    protected void addHeaders(Map<String, String> headers) {
        // Seconds since the epoch, so 12,345,678 ms becomes 12345.
        long now = System.currentTimeMillis() / 1000;
        long uid = UserSession.getUid();
        String nonce = UUID.randomUUID().toString();
        // buildRequestBody runs here for the digest and again in execute for the body that is
        // sent. It must return the same string on each call, or the checksum will not match the
        // posted body.
        String digest = SignUtils.digest(buildRequestBody());
        // Signs with this fixed key string, whereas YeepayBaseRequest takes the key from the
        // current UserSession.
        String signature = SignUtils.signRequest("YOUR_SIGN_KEY", uid, digest, nonce, String.valueOf(now));
        headers.put("E-UID", String.valueOf(uid));
        headers.put("E-NONCE", nonce);
        headers.put("E-TIMESTAMP", String.valueOf(now));
        headers.put("E-CHECKSUM", SignUtils.hashSecret(signature));
    }

    protected abstract String buildRequestBody();

    @Override
    public void execute(HttpHelper httpHelper) {
        super.execute(httpHelper);
        httpHelper.postJson(getUrl(), buildRequestBody(), getHeaders(), getCallback());
    }

    @Override
    protected final Map getOverrideMap() {
        return null;
    }
}
