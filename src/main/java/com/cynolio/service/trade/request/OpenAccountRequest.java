/*
 * Opens a wallet account by sending the holder's name and identity number. It returns the
 * walletUserNo string from the reply's data object, or null when data is not an object or lacks
 * that field.
 */
package com.cynolio.service.trade.request;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class OpenAccountRequest extends YeepayBaseRequest {

    private final String name;
    private final String identityNo;

    public OpenAccountRequest(MutableLiveData owner, String name, String identityNo) {
        super(owner);
        this.name = name;
        this.identityNo = identityNo;
    }

    @Override
    protected String buildRequestBody() {
        final JsonObject params = new JsonObject();
        params.addProperty("name", name);
        params.addProperty("identityNo", identityNo);
        return params.toString();
    }

    @Override
    protected String getPath() {
        return "/trade/api/yeepay/account/open";
    }

    @Override
    protected Object parseData(JsonElement root, JsonElement data) {
        return extractWalletUserNo(root, data);
    }

    /**
     * Reads only data and ignores root; a null result means the reply carried no walletUserNo.
     */
    protected String extractWalletUserNo(JsonElement root, JsonElement data) {
        if (data.isJsonObject()) {
            final JsonObject object = data.getAsJsonObject();
            if (object.has("walletUserNo")) {
                return object.get("walletUserNo").getAsString();
            }
        }
        return null;
    }
}
