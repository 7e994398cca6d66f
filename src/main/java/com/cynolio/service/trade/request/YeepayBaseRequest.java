/*
 * Base for the Yeepay wallet requests. execute waits on the session's auth state and either fails
 * with AUTH_FAIL or POSTs the signed JSON body; signing matches SignedRequest except that the key
 * comes from the session. A reply must carry a "yeepay" member, whose code YeepayCode maps to
 * wallet or client errors, and only an OK code lets the subclass's parseData build the value.
 */
package com.cynolio.service.trade.request;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.cynolio.base.livedata.LiveDataHelper;
import com.cynolio.service.http.HttpHelper;
import com.cynolio.service.response.Result;
import com.cynolio.service.response.ErrorCode;
import com.cynolio.service.response.StatusInfo;
import com.cynolio.service.net.request.ApiRequest;
import com.cynolio.service.util.JsonUtils;
import com.cynolio.service.util.SignUtils;

import java.util.Map;
import java.util.UUID;

public abstract class YeepayBaseRequest<T> extends ApiRequest<T> {

    private static final String PROTO_NAME = "Proto";

    YeepayBaseRequest(MutableLiveData<Result<T>> liveData) {
        super(liveData);
    }

    @Override
    protected void addHeaders(Map<String, String> headers) {
        long now = System.currentTimeMillis() / 1000;
        long uid = UserSession.getUid();
        String nonce = UUID.randomUUID().toString();
        // The body is built here and again in execute, so subclasses must return an identical
        // string each time for the checksum to cover the posted body.
        String digest = SignUtils.digest(buildRequestBody());
        String signature = SignUtils.signRequest(UserSession.current().getSignKey(), uid, digest, nonce, String.valueOf(now));
        headers.put("E-UID", String.valueOf(uid));
        headers.put("E-NONCE", nonce);
        headers.put("E-TIMESTAMP", String.valueOf(now));
        headers.put("E-CHECKSUM", SignUtils.hashSecret(signature));
    }

    /**
     * Sealed to null, because this class's parseResponse builds results through parseData instead.
     */
    @Override
    protected final T parseBody(JsonElement data) {
        return null;
    }

    @Override
    protected final Map getOverrideMap() {
        return null;
    }

    @Override
    public void execute(HttpHelper httpHelper) {
        super.execute(httpHelper);

        // A failed auth result, missing data, or data that is not valid ends the request with
        // AUTH_FAIL and posts nothing; otherwise the body is posted from inside the callback.
        LiveDataHelper.observeForeverOnce(UserSession.current().getAuthState(), (authResult) -> {
            if (!authResult.isSuccess() || (authResult.getData() == null) || (!authResult.getData().isValid())) {
                setResult(Result.failure(ErrorCode.AUTH_FAIL.getCode(), ErrorCode.AUTH_FAIL.getMessage()));
            } else {
                httpHelper.postJson(getUrl(), buildRequestBody(), getHeaders(), getCallback());
            }
        });
    }

    /**
     * Worked cases: a code of "WT00001" with message "m" gives WALLET_NO_ACCOUNT carrying "m";
     * "MB02026" gives WALLET_INFO_CHECK_FAILED with the fixed ErrorCode message; an unlisted "X1"
     * maps to UNKNOWN and gives CLIENT_ERROR with the server's message. The errorCode argument is
     * not consulted, and a payload that is not an object throws at getAsJsonObject.
     */
    @Override
    protected Result<T> parseResponse(int errorCode, JsonElement payload) {
        final JsonObject jsonObject = payload.getAsJsonObject();
        if (!jsonObject.has("yeepay")) {
            return new Result<>(new StatusInfo(
                    ErrorCode.CLIENT_ERROR.getCode(), "invalidate yeepay response."));
        }

        final JsonElement yeepay = jsonObject.get("yeepay");
        final YeepayResponse response = YeepayResponse.parse(yeepay);
        if (response == null) {
            return new Result<>(new StatusInfo(
                    ErrorCode.CLIENT_ERROR.getCode(), "invalidate yeepay response."));
        }

        YeepayCode code = response.getCode();
        if (code != YeepayCode.OK) {
            switch (code) {
                case FAIL_OPEN_ACCOUNT:
                case INFO_CHECK_FAILED:
                    //信息验证未通过
                    return new Result<>(new StatusInfo(
                            ErrorCode.WALLET_INFO_CHECK_FAILED.getCode(), ErrorCode.WALLET_INFO_CHECK_FAILED.getMessage()));
                case NO_ACCOUNT2:
                case NO_ACCOUNT:
                    //用户未开通钱包账户
                    return new Result<>(new StatusInfo(
                            ErrorCode.WALLET_NO_ACCOUNT.getCode(), response.getMessage()));
                default:
                    return new Result<>(new StatusInfo(
                            ErrorCode.CLIENT_ERROR.getCode(), response.getMessage()));
            }
        }

        // parseData receives both the whole top-level object and the yeepay member, so a subclass
        // can read fields from either.
        return new Result<>(new StatusInfo(ErrorCode.SUCCESS.getCode()), parseData(jsonObject, yeepay));
    }

    protected abstract T parseData(JsonElement response, JsonElement yeepay);

    protected abstract String buildRequestBody();

    /**
     * Gson-mapped view of the yeepay member; only its code and message are read.
     */
    public static class YeepayResponse {
        @SerializedName("code")
        private String code;
        @SerializedName("message")
        private String message;

        public static YeepayResponse parse(JsonElement element) {
            return JsonUtils.fromJsonElement(element, YeepayResponse.class);
        }

        public YeepayCode getCode() {
            return YeepayCode.fromCode(code);
        }

        public String getMessage() {
            return message;
        }
    }

    public enum YeepayCode {
        //用户未开通钱包账户
        NO_ACCOUNT("WT00001"),
        NO_ACCOUNT2("RP000002"),
        //信息验证未通过
        INFO_CHECK_FAILED("MB02026"),
        FAIL_OPEN_ACCOUNT("WT00100"),
        //未知
        UNKNOWN("UNKNOWN"),
        //没事
        OK("OK");

        String code;

        YeepayCode(String code) {
            this.code = code;
        }

        /**
         * A null or empty code counts as OK, so a reply without a code is treated as success.
         * Matching is exact through TextUtils.equals, and any other string falls to UNKNOWN.
         */
        public static YeepayCode fromCode(String code) {
            if (TextUtils.isEmpty(code)) {
                return OK;
            }
            for (YeepayCode item : YeepayCode.values()) {
                if (TextUtils.equals(code, item.code)) {
                    return item;
                }
            }

            return UNKNOWN;
        }
    }
}
