/*
 * Gson model pairing a trade type string with a long amount.
 */
package com.cynolio.service.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class TradeAmountItem {

    /**
     * The anonymous subclass keeps the generic type List<TradeAmountItem> available at runtime.
     * Gson needs it to parse a JSON array into that typed list despite erasure.
     */
    public static final TypeToken<List<TradeAmountItem>> LIST_TYPE = new TypeToken<List<TradeAmountItem>>() {};

    @SerializedName("tradeType")
    private String tradeType;

    @SerializedName("amount")
    private long amount;


    public String getTradeType() {
        return tradeType;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }
}
