/*
 * Gson model of one trade entry, filled by reflection from short JSON keys. It has only getters,
 * and TradeRecordFactory wraps it in a typed TradeRecord.
 */
package com.cynolio.service.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class TradeBill {

    /**
     * Captures List<TradeBill> so that Gson can parse a JSON array into a typed list.
     */
    public static final TypeToken<List<TradeBill>> LIST_TYPE = new TypeToken<List<TradeBill>>() {};


    /**
     * JSON "pk" fills id, "uid" fills userId and "ctime" fills createTime; the other keys match
     * their field names.
     */
    @SerializedName(value = "pk")
    private long id;

    @SerializedName(value = "uid")
    private long userId;

    @SerializedName(value = "tradeId")
    private long tradeId;

    /**
     * Kept as raw text; TradeType.find turns it into a type and gives UNKNOWN for values it does
     * not match.
     */
    @SerializedName(value = "tradeType")
    private String tradeType;

    @SerializedName(value = "amount")
    private long amount;

    @SerializedName(value = "ctime")
    private long createTime;



    @SerializedName(value = "notify")
    private String notify;


    public long getId() {

        return id;
    }

    public long getUserId() {

        return userId;
    }

    public long getTradeId() {
        return tradeId;
    }

    public String getTradeType() {

        return tradeType;
    }

    public long getAmount() {

        return amount;
    }

    public long getCreateTime() {

        return createTime;
    }

    public String getNotify() {

        return notify;
    }
}
