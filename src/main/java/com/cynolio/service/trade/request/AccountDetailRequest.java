/*
 * Fetches a page of account bill records. buildParams turns the non-null fields of the RecordQuery
 * into string entries, and buildRequestBody serialises them to JSON for the signed POST. parseBody
 * then reads the "array" member of the reply object into a list of TradeBill.
 */
package com.cynolio.service.trade.request;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.model.RecordQuery;
import com.cynolio.service.model.TradeBill;
import com.cynolio.service.response.Result;
import com.cynolio.service.util.JsonUtils;

import java.util.List;
import java.util.Map;

public class AccountDetailRequest extends SignedRequest<List<TradeBill>> {

    private RecordQuery filter;

    public AccountDetailRequest(MutableLiveData<Result<List<TradeBill>>> liveData, RecordQuery filter) {
        super(liveData);
        this.filter = filter;
    }

    /**
     * Each filter field is sent only when it is non-null, as its decimal string; a query holding
     * only pageNum 2 and pageSize 20 yields offset "2" and limit "20" and nothing else. The
     * keyword field is sent under the key "order".
     */
    private Map buildParams() {
        ParamsBuilder builder = paramsBuilder(5);
        if (filter.startTime != null) {
            builder.put("minTime", "" + filter.startTime);
        }
        if (filter.endTime != null) {
            builder.put("maxTime", "" + filter.endTime);
        }
        if (filter.pageNum != null) {
            builder.put("offset", "" + filter.pageNum);
        }
        if (filter.pageSize != null) {
            builder.put("limit", "" + filter.pageSize);
        }
        if (filter.keyword != null) {
            builder.put("order", "" + filter.keyword);
        }
        return builder.build();
    }

    @Override
    protected String buildRequestBody() {
        return JsonUtils.toJson(buildParams());
    }

    /**
     * Returns null when the payload is not a JSON object; otherwise the list is decoded from the
     * "array" member using TradeBill.LIST_TYPE.
     */
    protected List<TradeBill> parseDetails(JsonElement rawDetails) {
        if (rawDetails.isJsonObject()) {
            JsonObject jsonObject = rawDetails.getAsJsonObject();
            List<TradeBill> details = JsonUtils.fromJsonArray(
                    (jsonObject != null) ? jsonObject.getAsJsonArray("array") : null,
                    TradeBill.LIST_TYPE);
            return details;
        } else {
            return null;
        }
    }

    @Override
    protected List<TradeBill> parseBody(JsonElement payload) {
        return parseDetails(payload);
    }

    @Override
    protected String getPath() {
        return "/trade/api/account/detail/get";
    }
}
