/*
 * Looks up a transfer by its request number and builds a RecordDetail from the reply, or returns
 * null when the reply carries no business number. parseData forwards to parseQueryResult, which
 * reads only the data element. The request number becomes the record's id and the business number
 * its title.
 */
package com.cynolio.service.trade.request;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.model.RecordDetail;
import com.cynolio.service.model.TransferState;
import com.cynolio.service.model.TransferStatus;

public class TransferQueryRequest extends YeepayBaseRequest {

    private final String requestNo;

    public TransferQueryRequest(MutableLiveData liveData, String requestNo) {
        super(liveData);
        this.requestNo = requestNo;
    }

    @Override
    protected String getPath() {
        return "/trade/api/yeepay/transfer/query";
    }

    @Override
    protected String buildRequestBody() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("requestNo", requestNo);
        return jsonObject.toString();
    }

    protected RecordDetail parseQueryResult(JsonElement header, JsonElement data) {
        String no = "";
        // Failure is the default: without "tradeStatus", both state and status stay FAIL.
        TransferStatus status = TransferStatus.FAIL;
        TransferState state = TransferState.FAIL;
        String note = "";
        String hint = "";
        // Falls back to the local clock in milliseconds when the reply has no "ctime".
        long time = System.currentTimeMillis();
        if (data.isJsonObject()) {
            JsonObject jsonObject = data.getAsJsonObject();
            if (jsonObject.has("businessNo")) {
                no = jsonObject.get("businessNo").getAsString();
            }
            if (jsonObject.has("tradeStatus")) {
                state = TransferState.find(jsonObject.get("tradeStatus").getAsString());
                // The coarse TransferStatus is derived from the parsed TransferState, so the two
                // fields agree whenever the reply sets them.
                status = state.getStatus();
            }
            if (jsonObject.has("transferTime")) {
                note = jsonObject.get("transferTime").getAsString();
            }
            if (jsonObject.has("receiveTime")) {
                hint = jsonObject.get("receiveTime").getAsString();
            }
            if (jsonObject.has("ctime")) {
                time = jsonObject.get("ctime").getAsLong();
            }
        }
        // A missing or empty "businessNo" discards everything read above and returns null.
        if (!TextUtils.isEmpty(no)) {
            RecordDetail detail = new RecordDetail();
            detail.setId(requestNo);
            detail.setTitle(no);
            detail.setStatus(status);
            detail.setState(state);
            detail.setNote(note);
            detail.setHint(hint);
            detail.setTime(time);
            return detail;
        }
        return null;
    }

    @Override
    protected Object parseData(JsonElement header, JsonElement data) {
        return parseQueryResult(header, data);
    }
}
