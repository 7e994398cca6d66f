/*
 * Fetches one page of trades between startTime and endTime, newest first, asking for ten from
 * offset, along with per-type amount sums. parseResponse skips status checks and wraps the parsed
 * TradeHistory in a SUCCESS result. parseTrades turns each trades entry into a record through
 * TradeRecordFactory. It also splits the sum entries into income and expense totals by their
 * TradeType.
 */
package com.cynolio.service.trade.request;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.model.TradeAmountItem;
import com.cynolio.service.model.TradeBill;
import com.cynolio.service.model.TradeHistory;
import com.cynolio.service.model.TradeRecordFactory;
import com.cynolio.service.model.TradeType;
import com.cynolio.service.response.ErrorCode;
import com.cynolio.service.response.Result;
import com.cynolio.service.response.StatusInfo;
import com.cynolio.service.util.JsonUtils;

public class QueryTradesRequest extends YeepayBaseRequest {

    private final long startTime;
    private final long endTime;
    /**
     * Paging position that is sent to the server and also stored in the resulting TradeHistory
     * with the two time bounds.
     */
    private final long offset;

    public QueryTradesRequest(MutableLiveData owner, long startTime, long endTime, long offset) {
        super(owner);
        this.startTime = startTime;
        this.endTime = endTime;
        this.offset = offset;
    }

    @Override
    protected String buildRequestBody() {
        final JsonObject params = new JsonObject();
        params.addProperty("minTime", startTime);
        params.addProperty("maxTime", endTime);
        params.addProperty("order", "desc");
        params.addProperty("limit", 10);
        params.addProperty("offset", offset);
        return params.toString();
    }

    @Override
    protected String getPath() {
        return "/trade/api/yeepay/account/queryYeepayTrade";
    }

    @Override
    protected Result parseResponse(int statusCode, JsonElement root) {
        // Gson's getAsJsonObject throws IllegalStateException when root is not a JSON object, so
        // an array or primitive reply fails here.
        final JsonObject data = root.getAsJsonObject();
        // statusCode is not checked. parseTrades reads only root, so null is passed for data.
        return new Result<>(
                new StatusInfo(ErrorCode.SUCCESS.getCode()),
                parseTrades(data, null)
        );
    }

    @Override
    protected Object parseData(JsonElement root, JsonElement data) {
        return parseTrades(root, data);
    }

    protected TradeHistory parseTrades(JsonElement root, JsonElement data) {
        final TradeHistory history = new TradeHistory(offset, startTime, endTime);

        if (root.isJsonObject()) {
            final JsonObject object = root.getAsJsonObject();

            if (object.has("trades")) {
                final JsonElement tradeData = object.get("trades");
                if (tradeData != null && tradeData.isJsonArray()) {
                    for(JsonElement element : tradeData.getAsJsonArray()) {
                        // Items are added in the order of the trades array, which the request
                        // asked to be descending.
                        history.addItem(TradeRecordFactory.create(JsonUtils.fromJsonElement(element, TradeBill.class)));
                    }
                }
            }

            // Totals start at zero, so a missing or empty sum array gives 0 for both.
            long totalIncomes = 0;
            long totalExpenditures = 0;

            if (object.has("sum")) {
                final JsonElement sumData = object.get("sum");
                if (sumData != null && sumData.isJsonArray()) {
                    for(JsonElement element : sumData.getAsJsonArray()) {
                        final TradeAmountItem temp = JsonUtils.fromJsonElement(element, TradeAmountItem.class);
                        // Each sum entry goes to exactly one side. For example, entries of 500 and
                        // 300 with incoming types and 200 with an outgoing type give income 800
                        // and expense 200.
                        if (TradeType.find(temp.getTradeType()).isIncoming()) {
                            totalIncomes += temp.getAmount();
                        } else {
                            totalExpenditures += temp.getAmount();
                        }
                    }
                }
            }

            // Totals are set only when root is an object; otherwise the history has no items and
            // keeps whatever totals TradeHistory starts with.
            history.setIncomeTotal(totalIncomes);
            history.setExpenseTotal(totalExpenditures);
        }

        return history;
    }
}
