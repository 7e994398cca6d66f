/*
 * Creates an Alipay charge through a signed request. The subject, the amount and the optional
 * token and ext are put into a map, serialised to a JSON body, and the reply's "id" and
 * "tradesign" become a PaymentInit. buildRequestBody calls buildParams and then JsonUtils, and
 * parseBody delegates to parseResult.
 */
package com.cynolio.service.trade.request;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.model.PaymentInit;
import com.cynolio.service.response.Result;
import com.cynolio.service.net.request.ApiRequest;
import com.cynolio.service.util.JsonUtils;

import java.util.Map;

public class AlipayChargeRequest extends SignedRequest {

    private String subject;
    private long amount;
    private String token;
    private String ext;

    public AlipayChargeRequest(MutableLiveData<Result<PaymentInit>> querySignal, String subject, long amount, String token, String ext) {
        super(querySignal);
        this.subject = subject;
        this.amount = amount;
        this.token = token;
        this.ext = ext;
    }

    @Override
    protected String getPath() {
        return "/trade/api/charge/alipay/create";
    }

    private Map buildParams() {
        ApiRequest.ParamsBuilder pb = ApiRequest.builder(4);
        pb.put("subject", subject);
        // The amount is sent as its plain decimal string, so 1500 becomes "1500". Unlike the
        // Yeepay requests, it is not scaled to two decimal places here.
        pb.put("amount", amount + "");
        // token and ext are optional and are dropped when null or empty, while subject and amount
        // are put every time.
        if (!TextUtils.isEmpty(token)) {
            pb.put("token", token);
        }
        if (!TextUtils.isEmpty(ext)) {
            pb.put("ext", ext);
        }
        return pb.build();
    }

    @Override
    protected String buildRequestBody() {
        return JsonUtils.toJson(buildParams());
    }

    /**
     * Non-object replies give null. For an object, both "id" and "tradesign" must be present,
     * since get returns null for a missing member and getAsString is called on it without a check.
     */
    protected PaymentInit parseResult(JsonElement data) {
        if (data.isJsonObject()) {
            JsonObject jsonObject = data.getAsJsonObject();
            String id = jsonObject != null ? jsonObject.get("id").getAsString() : null;
            String sign = jsonObject != null ? jsonObject.get("tradesign").getAsString() : null;
            return new PaymentInit(id, sign);
        }
        return null;
    }

    @Override
    protected Object parseBody(JsonElement jsonElement) {
        return parseResult(jsonElement);
    }
}
