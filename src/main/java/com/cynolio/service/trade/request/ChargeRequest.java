/*
 * Posts a signed account charge of a given amount with a subject line. It yields no data, because
 * parseVoid returns null for every payload.
 */
package com.cynolio.service.trade.request;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.cynolio.service.response.Result;
import com.cynolio.service.util.JsonUtils;

import java.util.Map;

public class ChargeRequest extends SignedRequest<Void> {

    private String placeholder1;
    private String subject;
    private String placeholder2;
    private long amount;

    public ChargeRequest(MutableLiveData<Result<Void>> liveData, String subject, long amount) {
        super(liveData);
        this.subject = subject;
        this.amount = amount;
    }

    /**
     * Only subject and amount are sent; the amount goes as a decimal string, so 1500 becomes
     * "1500".
     */
    private Map buildParams() {
        ParamsBuilder builder = paramsBuilder(4);
        builder.put("subject", subject);
        builder.put("amount", "" + amount);
        return builder.build();
    }

    @Override
    protected String buildRequestBody() {
        return JsonUtils.toJson(buildParams());
    }

    /**
     * Both branches return null; the Void result only reports that the call reached parsing.
     */
    protected Void parseVoid(JsonElement rawRecord) {
        if (rawRecord.isJsonObject()) {
            return null;
        } else {
            return null;
        }
    }

    @Override
    protected Void parseBody(JsonElement payload) {
        return parseVoid(payload);
    }

    @Override
    protected String getPath() {
        return "/trade/internal/api/account/charge";
    }
}
