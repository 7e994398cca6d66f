/*
 * Queries the current wallet account with an empty JSON body and exposes the reply through the
 * WalletBase type. parseAccount deserializes the data object into WalletInfo2 and wraps it in
 * AccountInfo, which forwards each WalletBase getter to the matching WalletInfo2 getter. A data
 * element that is not an object yields null.
 */
package com.cynolio.service.trade.request;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.model.WalletBase;
import com.cynolio.service.model.WalletInfo2;
import com.cynolio.service.util.JsonUtils;

public class QueryAccountRequest extends YeepayBaseRequest {

    public QueryAccountRequest(MutableLiveData owner) {
        super(owner);
    }

    @Override
    protected String buildRequestBody() {
        final JsonObject params = new JsonObject();
        // An empty JsonObject serializes as "{}", so the body is never blank.
        return params.toString();
    }

    @Override
    protected String getPath() {
        return "/trade/api/yeepay/account/query";
    }

    @Override
    protected Object parseData(JsonElement root, JsonElement data) {
        return parseAccount(root, data);
    }

    protected WalletBase parseAccount(JsonElement root, JsonElement data) {
        if (data.isJsonObject()) {
            final WalletInfo2 account = JsonUtils.fromJsonElement(data, WalletInfo2.class);
            return new AccountInfo(account);
        }
        return null;
    }

    /**
     * Adapter over WalletInfo2 with no state of its own; each of its four getters reads from the
     * wrapped account on every call, mapping password status to isTradePswdSet and identity number
     * to getCertificateNo.
     */
    private static class AccountInfo extends WalletBase {

        private final WalletInfo2 account;

        private AccountInfo(WalletInfo2 account) {
            this.account = account;
        }

        @Override
        public boolean hasPassword() {
            return account.isTradePswdSet();
        }

        @Override
        public String getBalanceText() {
            return account.getBalance();
        }

        @Override
        public String getName() {
            return account.getName();
        }

        @Override
        public String getIdentityNo() {
            return account.getCertificateNo();
        }
    }
}
