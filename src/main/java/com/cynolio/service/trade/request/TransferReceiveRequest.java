/*
 * Confirms receipt of a transfer by its request number and returns a RecordDetail built from the
 * reply. Only requestNo goes into the body; receiverId stays on the client and is copied into the
 * record's note. parseData forwards to parseReceiveResult, which reads only the data element.
 */
package com.cynolio.service.trade.request;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.model.RecordDetail;
import com.cynolio.service.model.TransferState;
import com.cynolio.service.model.TransferStatus;

public class TransferReceiveRequest extends YeepayBaseRequest {

    private final String requestNo;
    /**
     * Never sent to the server; it is used only as the note of the returned record.
     */
    private final String receiverId;

    public TransferReceiveRequest(MutableLiveData liveData, String requestNo, String receiverId) {
        super(liveData);
        this.requestNo = requestNo;
        this.receiverId = receiverId;
    }

    @Override
    protected String getPath() {
        return "/trade/api/yeepay/transfer/receive";
    }

    @Override
    protected String buildRequestBody() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("requestNo", requestNo);
        return jsonObject.toString();
    }

    protected RecordDetail parseReceiveResult(JsonElement header, JsonElement data) {
        String no = "";
        // With no "tradeStatus", the record reports FAIL for both state and status. "receivedTime"
        // becomes the hint as a string, and "ctime" replaces the local clock timestamp.
        TransferStatus status = TransferStatus.FAIL;
        TransferState state = TransferState.FAIL;
        String hint = "";
        long time = System.currentTimeMillis();
        if (data.isJsonObject()) {
            JsonObject jsonObject = data.getAsJsonObject();
            if (jsonObject.has("businessNo")) {
                no = jsonObject.get("businessNo").getAsString();
            }
            if (jsonObject.has("tradeStatus")) {
                state = TransferState.find(jsonObject.get("tradeStatus").getAsString());
                // status follows from state through getStatus, which keeps the pair consistent.
                status = state.getStatus();
            }
            if (jsonObject.has("receivedTime")) {
                hint = jsonObject.get("receivedTime").getAsString();
            }
            if (jsonObject.has("ctime")) {
                time = jsonObject.get("ctime").getAsLong();
            }
        }
        // The record exists only when the reply gave a non-empty "businessNo". Otherwise the
        // result is null, whatever else was parsed.
        if (!TextUtils.isEmpty(no)) {
            RecordDetail detail = new RecordDetail();
            detail.setId(requestNo);
            detail.setTitle(no);
            detail.setStatus(status);
            detail.setState(state);
            detail.setNote(receiverId);
            detail.setHint(hint);
            detail.setTime(time);
            return detail;
        }
        return null;
    }

    @Override
    protected Object parseData(JsonElement header, JsonElement data) {
        return parseReceiveResult(header, data);
    }
}
