/*
 * Queries a charge's status by request number and turns the data element into a SimpleRecord. The
 * record's id is the request number that was sent, its title the businessNo from the reply, its
 * status the mapped orderStatus and its time the ctime field. A reply without a non-empty
 * businessNo yields null.
 */
package com.cynolio.service.trade.request;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.model.BaseRecord;
import com.cynolio.service.model.SimpleRecord;
import com.cynolio.service.model.TransferStatus;

public class ChargeQueryRequest2 extends YeepayBaseRequest {

    private final String requestNo;

    public ChargeQueryRequest2(MutableLiveData owner, String requestNo) {
        super(owner);
        this.requestNo = requestNo;
    }

    @Override
    protected String buildRequestBody() {
        final JsonObject params = new JsonObject();
        params.addProperty("requestNo", requestNo);
        return params.toString();
    }

    @Override
    protected String getPath() {
        return "/trade/api/yeepay/charge/query";
    }

    @Override
    protected Object parseData(JsonElement root, JsonElement data) {
        return parseStatus(root, data);
    }

    protected BaseRecord parseStatus(JsonElement root, JsonElement data) {
        String tradeNo = "";
        // Defaults for fields data does not carry: the local clock is used when ctime is absent,
        // and FAIL when orderStatus is absent.
        long createTime = System.currentTimeMillis();
        TransferStatus tradeStatus = TransferStatus.FAIL;

        if (data.isJsonObject()) {
            final JsonObject object = data.getAsJsonObject();
            if (object.has("businessNo")) {
                tradeNo = object.get("businessNo").getAsString();
            }
            if (object.has("orderStatus")) {
                tradeStatus = TransferStatus.find(object.get("orderStatus").getAsString());
            }
            if (object.has("ctime")) {
                createTime = object.get("ctime").getAsLong();
            }
        }
        // Only businessNo decides whether a record is built; a missing status or time still gives
        // a record with the defaults above, and a non-object data always ends here with null.
        if (TextUtils.isEmpty(tradeNo)) {
            return null;
        }

        final SimpleRecord simpleRecord = new SimpleRecord();
        simpleRecord.setId(requestNo);
        simpleRecord.setTitle(tradeNo);
        simpleRecord.setStatus(tradeStatus);
        simpleRecord.setTime(createTime);
        return simpleRecord;
    }
}
