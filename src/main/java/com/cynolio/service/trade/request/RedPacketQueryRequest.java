/*
 * Queries the payment status of a red packet by its number and builds a SimpleRecord from the
 * reply. The request's own packet number serves as both the record's id and its title. Status and
 * creation time are taken from the reply's "status" and "ctime" members when present.
 */
package com.cynolio.service.trade.request;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.model.BaseRecord;
import com.cynolio.service.model.SimpleRecord;
import com.cynolio.service.model.TransferStatus;

public class RedPacketQueryRequest extends YeepayBaseRequest {

    private final String redPacketNo;

    public RedPacketQueryRequest(MutableLiveData liveData, String redPacketNo) {
        super(liveData);
        this.redPacketNo = redPacketNo;
    }

    @Override
    protected String getPath() {
        return "/trade/api/yeepay/redpacket/queryPayment";
    }

    @Override
    protected String buildRequestBody() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("redPacketNo", redPacketNo);
        return jsonObject.toString();
    }

    protected BaseRecord parseQueryResult(JsonElement header, JsonElement data) {
        String no = redPacketNo;
        // Defaults used when the reply lacks a member or is not an object: status INIT and the
        // local clock time in milliseconds.
        TransferStatus status = TransferStatus.INIT;
        long time = System.currentTimeMillis();
        if (data.isJsonObject()) {
            JsonObject jsonObject = data.getAsJsonObject();
            if (jsonObject.has("status")) {
                status = TransferStatus.find(jsonObject.get("status").getAsString());
            }
            if (jsonObject.has("ctime")) {
                time = jsonObject.get("ctime").getAsLong();
            }
        }
        // Whether a record is built depends only on the stored redPacketNo, not on the reply. A
        // null or empty number gives null, and any other number yields a record even when the data
        // carried nothing.
        if (!TextUtils.isEmpty(no)) {
            SimpleRecord record = new SimpleRecord();
            record.setId(redPacketNo);
            record.setTitle(no);
            record.setStatus(status);
            record.setTime(time);
            return record;
        }
        return null;
    }

    @Override
    protected Object parseData(JsonElement header, JsonElement data) {
        return parseQueryResult(header, data);
    }
}
