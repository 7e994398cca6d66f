/*
 * Checks how an account-query reply is turned into a Result: reply() builds a QueryAccountRequest
 * subclass so it can call parseResponse from inside the request type, and each assertion feeds it
 * one JSON body. The code and message of the Result are then compared with ErrorCode values.
 */
package com.cynolio.jobs.wallet;

import static org.junit.Assert.assertEquals;

import androidx.lifecycle.MutableLiveData;

import com.cynolio.service.model.WalletBase;
import com.cynolio.service.response.ErrorCode;
import com.cynolio.service.response.Result;
import com.cynolio.service.trade.request.QueryAccountRequest;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * W1/W2 and every wallet job read the stand-in's Yeepay reply through YeepayBaseRequest.parseResponse: its code
 * decides between the balance page, "open an account" and retry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class YeepayRepliesTest {

    /** The account query as the wallet index reads the stand-in's reply. */
    @SuppressWarnings("unchecked")
    private static Result<WalletBase> reply(String json) {
        return new QueryAccountRequest(new MutableLiveData<>()) {
            Result<WalletBase> read() {
                // Status 200 is passed every time, so only the body decides the outcome.
                return parseResponse(200, JsonParser.parseString(json));
            }
        }.read();
    }

    @Test
    public void failureCodesMapToTheScreensErrors() {
        // RP000002 becomes WALLET_NO_ACCOUNT, and the reply's own message is kept.
        Result<WalletBase> noAccount = reply("{\"yeepay\":{\"code\":\"RP000002\",\"message\":\"未开户\"}}");
        assertEquals(ErrorCode.WALLET_NO_ACCOUNT.getCode(), noAccount.getCode());
        assertEquals("未开户", noAccount.getMessage());
        assertEquals(ErrorCode.WALLET_INFO_CHECK_FAILED.getCode(),
                reply("{\"yeepay\":{\"code\":\"WT00100\",\"message\":\"x\"}}").getCode());
        // An unknown code falls back to CLIENT_ERROR but still carries the reply's message.
        Result<WalletBase> other = reply("{\"yeepay\":{\"code\":\"XX123\",\"message\":\"系统繁忙\"}}");
        assertEquals(ErrorCode.CLIENT_ERROR.getCode(), other.getCode());
        assertEquals("系统繁忙", other.getMessage());
        // A body with no yeepay object at all also ends as CLIENT_ERROR.
        assertEquals(ErrorCode.CLIENT_ERROR.getCode(), reply("{\"requestNo\":\"1\"}").getCode());
    }
}
