/*
 * Looks up a single charge record by id through the signed JSON POST. The "charge" object of the
 * reply is decoded as TransferOrder, stamped with the queried id as its order number, and returned
 * as a BaseRecord.
 */
package com.cynolio.service.trade.request;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.model.BaseRecord;
import com.cynolio.service.model.TransferOrder;
import com.cynolio.service.response.Result;
import com.cynolio.service.util.JsonUtils;

import java.util.Map;

public class ChargeQueryRequest extends SignedRequest<BaseRecord> {

    private String id;

    public ChargeQueryRequest(MutableLiveData<Result<BaseRecord>> liveData, String id) {
        super(liveData);
        this.id = id;
    }

    /**
     * The body is {"id": id}; the same id string is later copied into the parsed order.
     */
    private Map buildParams() {
        ParamsBuilder builder = paramsBuilder(1);
        builder.put("id", id);
        return builder.build();
    }

    @Override
    protected String buildRequestBody() {
        return JsonUtils.toJson(buildParams());
    }

    /**
     * Returns null for a non-object payload. Otherwise setOrderNo replaces any order number the
     * decoded record carried with the requested id.
     */
    protected TransferOrder parseCharge(JsonElement rawRecord) {
        if (rawRecord.isJsonObject()) {
            JsonObject jsonObject = rawRecord.getAsJsonObject();
            TransferOrder order = JsonUtils.fromJsonElement(
                    (jsonObject != null) ? jsonObject.getAsJsonObject("charge") : null,
                    TransferOrder.class);
            order.setOrderNo(id);
            return order;
        } else {
            return null;
        }
    }

    @Override
    protected BaseRecord parseBody(JsonElement payload) {
        return parseCharge(payload);
    }

    @Override
    protected String getPath() {
        return "/trade/api/charge/query";
    }
}
