/*
 * Requests one wallet account by user id through the signed POST path. The uid goes into a
 * one-entry JSON body, and the "account" object of the reply is decoded as WalletInfo and handed
 * back as its WalletBase supertype.
 */
package com.cynolio.service.trade.request;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.model.WalletBase;
import com.cynolio.service.model.WalletInfo;
import com.cynolio.service.response.Result;
import com.cynolio.service.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

public class AccountGetRequest2 extends SignedRequest<WalletBase> {

    private long uid;

    public AccountGetRequest2(MutableLiveData<Result<WalletBase>> liveData, long uid) {
        super(liveData);
        this.uid = uid;
    }

    /**
     * The uid is sent as a string, so uid 42 becomes {"uid":"42"} rather than a JSON number.
     */
    private Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", "" + uid);
        return params;
    }

    @Override
    protected String buildRequestBody() {
        return JsonUtils.toJson(buildParams());
    }

    /**
     * A payload that is not a JSON object gives null instead of an account.
     */
    protected WalletBase parseAccount(JsonElement account) {
        if (account.isJsonObject()) {
            JsonObject jsonObject = account.getAsJsonObject();
            return JsonUtils.fromJsonElement(
                    (jsonObject != null) ? jsonObject.getAsJsonObject("account") : null,
                    WalletInfo.class);
        } else {
            return null;
        }
    }

    @Override
    protected WalletBase parseBody(JsonElement payload) {
        return parseAccount(payload);
    }

    @Override
    protected String getPath() {
        return "/trade/api/account/get";
    }
}
