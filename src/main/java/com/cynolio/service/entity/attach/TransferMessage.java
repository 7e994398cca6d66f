/*
 * Turns a transfer attachment's JSON text into typed fields and writes those fields back out as
 * JSON. The final parse method seeds a FAIL state, reads the common keys, and hands the parsed
 * object to the subclass's parseExtra. It then reads the optional top-level keys. The four nested
 * subclasses differ only in how parseExtra chooses status and transferStatus from the top-level
 * status, the nested config string and the yeepay or notify sub-objects. toJson serialises the
 * shared fields, so both status fields must be set first.
 */
package com.cynolio.service.entity.attach;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.cynolio.base.util.DateUtils;
import com.cynolio.service.model.TransferState;
import com.cynolio.service.model.TransferStatus;
import com.cynolio.service.util.JsonUtils;

/**
 * 转账
 */
public abstract class TransferMessage extends MessageAttachment {

    private static final String KEY_UID = "uid";
    private static final String KEY_REQUEST_NO = "requestNo";
    private static final String KEY_AMOUNT = "amount";
    private static final String KEY_NOTE = "note";

    private static final String KEY_TRANSFER_TIME = "transferTime";
    private static final String KEY_RECEIVE_TIME = "receiveTime";

    private static final String KEY_TRADE_STATUS = "tradeStatus";


    /**
     * config and notify arrive as strings holding JSON, so subclasses parse them a second time.
     * The yeepay_* entries inside config are plain nested objects.
     */
    private static final String KEY_CONFIG = "config";
    private static final String KEY_STATUS = "status";
    private static final String KEY_TRANSFER_STATUS = "transferStatus";

    private static final String KEY_FROM_UID = "fromUid";
    private static final String KEY_TO_UID = "toUid";
    private static final String KEY_UUID = "uuid";

    String uuid;

    private long uid;
    long fromUid;
    long toUid;

    String transferTime;
    String receiveTime;


    private String requestNo;

    private long amount;
    String note;

    /**
     * Both are dereferenced unconditionally by toJson.
     */
    TransferState transferStatus;
    TransferStatus status;

    public TransferMessage(String content) {
        super(content);
    }

    /**
     * Leaves transferStatus and status null, so setTransferStatus and setStatus must be called
     * before toJson.
     */
    public TransferMessage() {
    }

    public String getRequestNo() {
        return requestNo;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setTransferStatus(TransferState transferStatus) {
        this.transferStatus = transferStatus;
    }

    public void setStatus(TransferStatus status) {
        this.status = status;
    }

    public String getTransferTime() {
        return transferTime;
    }

    public void setTransferTime(String transferTime) {
        this.transferTime = transferTime;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
    }

    public TransferState getTransferStatus() {
        return transferStatus;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setRequestNo(String requestNo) {
        this.requestNo = requestNo;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getFromUid() {
        return fromUid;
    }

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
    }

    public long getToUid() {
        return toUid;
    }

    public void setToUid(long toUid) {
        this.toUid = toUid;
    }

    @Override
    protected final void parse(String content) {
        // Any exception is swallowed, so parsing stops at the failing line. Fields assigned before
        // that point keep their values, and the rest keep their defaults.
        try {
            // Defaults to FAIL, with status taken from that state. A subclass that never assigns
            // them reports a failed transfer.
            transferStatus = TransferState.FAIL;
            status = transferStatus.getStatus();
            JsonObject json = JsonUtils.parseObject(content);
            uid = json.get(KEY_UID) != JsonNull.INSTANCE ? json.get(KEY_UID).getAsLong() : 0;
            requestNo = json.get(KEY_REQUEST_NO) != JsonNull.INSTANCE ? json.get(KEY_REQUEST_NO).getAsString() : "";
            amount = json.get(KEY_AMOUNT) != JsonNull.INSTANCE ? json.get(KEY_AMOUNT).getAsLong() : 0;
            // parseExtra runs before the optional top-level keys below. When a key such as note,
            // uuid, fromUid or toUid appears both at top level and in config, the top-level value
            // wins. A top-level receiveTime likewise overrides a yeepay receivedTime.
            parseExtra(json);
            // These keys are optional. When a key is absent, its field keeps whatever parseExtra
            // or a setter gave it. An explicit JSON null clears a string field to "" and a uid to
            // 0.
            if(json.has(KEY_TRANSFER_TIME)) {
                transferTime = json.get(KEY_TRANSFER_TIME) != JsonNull.INSTANCE ? json.get(KEY_TRANSFER_TIME).getAsString() : "";
            }
            if(json.has(KEY_RECEIVE_TIME)) {
                receiveTime = json.get(KEY_RECEIVE_TIME) != JsonNull.INSTANCE ? json.get(KEY_RECEIVE_TIME).getAsString() : "";
            }
            if(json.has(KEY_NOTE)) {
                note = json.get(KEY_NOTE) != JsonNull.INSTANCE ? json.get(KEY_NOTE).getAsString() : "";
            }
            if(json.has(KEY_UUID)) {
                uuid = json.get(KEY_UUID) != JsonNull.INSTANCE ? json.get(KEY_UUID).getAsString() : "";
            }
            if(json.has(KEY_FROM_UID)) {
                fromUid = json.get(KEY_FROM_UID) != JsonNull.INSTANCE ? json.get(KEY_FROM_UID).getAsLong() : 0;
            }
            if(json.has(KEY_TO_UID)) {
                toUid = json.get(KEY_TO_UID) != JsonNull.INSTANCE ? json.get(KEY_TO_UID).getAsLong() : 0;
            }

        } catch (Exception e) {

        }

    }


    /**
     * Called once per parse with the already-parsed root object. It may assign status,
     * transferStatus and any shared field, and its exceptions abort the rest of parse.
     */
    abstract void parseExtra(JsonObject json);

    @Override
    public String toJson(boolean send) {
        JsonObject data = new JsonObject();
        // uid, note, requestNo, both status codes and amount are always written. A null note is
        // handed to Gson as a null string.
        data.addProperty(KEY_UID, uid);
        data.addProperty(KEY_NOTE, note);
        data.addProperty(KEY_REQUEST_NO, requestNo);
        data.addProperty(KEY_TRANSFER_STATUS, transferStatus.getCode());
        data.addProperty(KEY_STATUS, status.getCode());
        data.addProperty(KEY_AMOUNT, amount);
        // Zero uids and empty uuid or time strings are omitted, so parsing the output leaves those
        // fields unset rather than cleared.
        if(fromUid != 0) {
            data.addProperty(KEY_FROM_UID, fromUid);
        }
        if(toUid != 0) {
            data.addProperty(KEY_TO_UID, toUid);
        }
        if(!TextUtils.isEmpty(uuid)) {
            data.addProperty(KEY_UUID, uuid);
        }
        if(!TextUtils.isEmpty(transferTime)) {
            data.addProperty(KEY_TRANSFER_TIME, transferTime);
        }
        if(!TextUtils.isEmpty(receiveTime)) {
            data.addProperty(KEY_RECEIVE_TIME, receiveTime);
        }
        return data.toString();
    }


    public static class PlainTransferMessage extends TransferMessage {
        public PlainTransferMessage(String content) {
            super(content);
        }

        public PlainTransferMessage() {
            super();
        }

        @Override
        void parseExtra(JsonObject json) {
            // status is fixed to SUCCESS. Only transferStatus comes from the payload.
            status = TransferStatus.SUCCESS;

            JsonElement ele = json.get(KEY_TRANSFER_STATUS) ;
            // A missing transferStatus key falls back to WAITING_RECEPTION. That fallback goes
            // through find with that state's own code.
            transferStatus = TransferState.find(ele != null ? ele.getAsString() : TransferState.WAITING_RECEPTION.getCode());

            if(json.has(KEY_CONFIG)) {
                // Only note is taken from config here. Other config keys are ignored for this
                // type.
                JsonObject config = JsonUtils.parseObject(json.get(KEY_CONFIG).getAsString());
                if(config != null) {
                    if(config.has(KEY_NOTE)) {
                        ele = config.get(KEY_NOTE);
                        note = ele != JsonNull.INSTANCE ? ele.getAsString() : "";
                    }
                }
            }
        }
    }

    public static class NotifyTransferMessage extends TransferMessage {
        public NotifyTransferMessage(String content) {
            super(content);
        }

        @Override
        void parseExtra(JsonObject json) {
            JsonElement ele = json.get(KEY_STATUS);
            // A missing status key is looked up as "". The result is whatever TransferStatus.find
            // returns for that.
            status = TransferStatus.find(ele != null ? ele.getAsString() : "");
            ele = json.get(KEY_TRANSFER_STATUS);
            // When transferStatus is absent or JSON null, the FAIL default seeded by parse is
            // kept.
            if(ele != null && ele != JsonNull.INSTANCE) {
                transferStatus = TransferState.find(ele.getAsString());
            }
            if(json.has(KEY_CONFIG)) {
                JsonObject config = JsonUtils.parseObject(json.get(KEY_CONFIG).getAsString());
                if(config != null) {
                    if(config.has(KEY_NOTE)) {
                        ele = config.get(KEY_NOTE);
                        note = ele != JsonNull.INSTANCE ? ele.getAsString() : "";
                    }
                    if(config.has(KEY_UUID)) {
                        ele = config.get(KEY_UUID);
                        uuid = ele != JsonNull.INSTANCE ? ele.getAsString() : "";
                    }
                    if (config.has(KEY_FROM_UID)) {
                        ele = config.get(KEY_FROM_UID);
                        fromUid = ele != JsonNull.INSTANCE ? ele.getAsLong() : 0;
                    }
                    if (config.has(KEY_TO_UID)) {
                        ele = config.get(KEY_TO_UID);
                        toUid = ele != JsonNull.INSTANCE ? ele.getAsLong() : 0;
                    }
                    // sentTime is read as epoch milliseconds or seconds, per DateUtils.formatTime.
                    // It becomes a formatted transferTime, which a top-level transferTime can
                    // still override afterwards.
                    if (config.has("sentTime")) {
                        /**config 里的 sentTime 作为支付时间**/
                        transferTime = DateUtils.formatTime(config.get("sentTime").getAsLong(), DateUtils.TIME_PATTERN);
                    }
                }
            }
            // notify is handled last, so its tradeStatus overrides both statuses set above. status
            // is then derived from the resulting TransferState rather than from the raw value.
            if(json.has("notify")) {
                JsonObject notify = JsonUtils.parseObject(json.get("notify").getAsString());
                if(notify != null && notify.has(KEY_TRADE_STATUS)) {
                    status = TransferStatus.SUCCESS;
                    transferStatus = TransferState.find(notify.get(KEY_TRADE_STATUS).getAsString());
                    status = transferStatus.getStatus();
                }
            }
        }
    }

    public static class ReceivedTransferMessage extends TransferMessage {
        public ReceivedTransferMessage(String content) {
            super(content);
        }

        /**
         * 解析收款结果，config 中 yeepay_receive 的 tradeStatus 决定最终状态
         */
        @Override
        void parseExtra(JsonObject json) {
            JsonElement ele = json.get(KEY_STATUS);
            status = TransferStatus.find(ele != null ? ele.getAsString() : "");

            if(status == TransferStatus.SUCCESS) {
                ele = json.get(KEY_TRANSFER_STATUS);
                transferStatus = TransferState.find(ele != null ? ele.getAsString() : TransferState.WAITING_RECEPTION.getCode());
            } else {
                transferStatus = TransferState.FAIL;
            }

            if(json.has(KEY_CONFIG)) {
                JsonObject config = JsonUtils.parseObject(json.get(KEY_CONFIG).getAsString());
                // An unparseable config returns from parseExtra only. parse still reads the
                // optional top-level keys afterwards.
                if(config == null) {
                    return;
                }
                if(config.has(KEY_NOTE)) {
                    ele = config.get(KEY_NOTE);
                    note = ele != JsonNull.INSTANCE ? ele.getAsString() : "";
                }

                if(config.has(KEY_UUID)) {
                    ele = config.get(KEY_UUID);
                    uuid = ele != JsonNull.INSTANCE ? ele.getAsString() : "";
                }

                if (config.has(KEY_FROM_UID)) {
                    ele = config.get(KEY_FROM_UID);
                    fromUid = ele != JsonNull.INSTANCE ? ele.getAsLong() : 0;
                }
                if (config.has(KEY_TO_UID)) {
                    ele = config.get(KEY_TO_UID);
                    toUid = ele != JsonNull.INSTANCE ? ele.getAsLong() : 0;
                }
                if (config.has("sentTime")) {
                    /**config 里的 sentTime 作为支付时间**/
                    transferTime = DateUtils.formatTime(config.get("sentTime").getAsLong(), DateUtils.TIME_PATTERN);
                }
                // yeepay_receive's tradeStatus replaces both statuses and collapses transferStatus
                // to SUCCESS or FAIL. For example, top-level status "x" first gives FAIL. A
                // tradeStatus that find maps to SUCCESS then turns it into SUCCESS/SUCCESS.
                if(config.has("yeepay_receive")) {
                    JsonObject yeepay_receive = config.getAsJsonObject("yeepay_receive");
                    if(yeepay_receive.has(KEY_TRADE_STATUS)) {
                        status = TransferStatus.find(yeepay_receive.get(KEY_TRADE_STATUS).getAsString());
                        if(status == TransferStatus.SUCCESS) {
                            transferStatus = TransferState.SUCCESS;
                        } else {
                            transferStatus = TransferState.FAIL;
                        }
                    }
                    // receivedTime is copied as a string, unformatted, unlike sentTime.
                    if(yeepay_receive.has("receivedTime")) {
                        receiveTime = yeepay_receive.get("receivedTime").getAsString();
                    }
                }
            }

        }
    }

    public static class ExpiredTransferMessage extends TransferMessage {
        public ExpiredTransferMessage(String content) {
            super(content);
        }

        /**
         * 解析超时或拒收的转账，config 中 yeepay_timeout / yeepay_reject 的 tradeStatus 决定最终状态
         */
        @Override
        void parseExtra(JsonObject json) {
            JsonElement ele = json.get(KEY_STATUS);
            status = TransferStatus.find(ele != null ? ele.getAsString() : "");
            if(status == TransferStatus.ACCEPTED) {
                ele = json.get(KEY_TRANSFER_STATUS);
                transferStatus = TransferState.find(ele != null ? ele.getAsString() : TransferState.WAITING_RECEPTION.getCode());
            } else {
                transferStatus = TransferState.FAIL;
            }
            if(json.has(KEY_CONFIG)) {
                JsonObject config = JsonUtils.parseObject(json.get(KEY_CONFIG).getAsString());
                if(config == null) {
                    return;
                }
                if(config.has(KEY_NOTE)) {
                    ele = config.get(KEY_NOTE);
                    note = ele != JsonNull.INSTANCE ? ele.getAsString() : "";
                }

                if(config.has(KEY_UUID)) {
                    ele = config.get(KEY_UUID);
                    uuid = ele != JsonNull.INSTANCE ? ele.getAsString() : "";
                }

                if (config.has(KEY_FROM_UID)) {
                    ele = config.get(KEY_FROM_UID);
                    fromUid = ele != JsonNull.INSTANCE ? ele.getAsLong() : 0;
                }
                if (config.has(KEY_TO_UID)) {
                    ele = config.get(KEY_TO_UID);
                    toUid = ele != JsonNull.INSTANCE ? ele.getAsLong() : 0;
                }

                /**
                 * yeepay_timeout 中的 tradeStatus 决定转账状态
                 */
                if(config.has("yeepay_timeout")) {
                    // Each yeepay block sets status from its tradeStatus and maps only SUCCESS to
                    // TransferState.SUCCESS. Every other value maps to FAIL.
                    JsonObject yeepay_timeout = config.getAsJsonObject("yeepay_timeout");
                    if(yeepay_timeout.has(KEY_TRADE_STATUS)) {
                        status = TransferStatus.find(yeepay_timeout.get(KEY_TRADE_STATUS).getAsString());
                        if(status == TransferStatus.SUCCESS) {
                            transferStatus = TransferState.SUCCESS;
                        } else {
                            transferStatus = TransferState.FAIL;
                        }
                    }
                    if(yeepay_timeout.has("receivedTime")) {
                        receiveTime = yeepay_timeout.get("receivedTime").getAsString();
                    }
                }

                /**
                 * yeepay_reject 中的 tradeStatus 决定转账状态
                 */
                if(config.has("yeepay_reject")) {
                    // Handled after yeepay_timeout. When both blocks carry tradeStatus or
                    // receivedTime, the reject values are the ones kept.
                    JsonObject yeepay_reject = config.getAsJsonObject("yeepay_reject");
                    if(yeepay_reject.has(KEY_TRADE_STATUS)) {
                        status = TransferStatus.find(yeepay_reject.get(KEY_TRADE_STATUS).getAsString());
                        if(status == TransferStatus.SUCCESS) {
                            transferStatus = TransferState.SUCCESS;
                        } else {
                            transferStatus = TransferState.FAIL;
                        }
                    }
                    if(yeepay_reject.has("receivedTime")) {
                        receiveTime = yeepay_reject.get("receivedTime").getAsString();
                    }
                }
            }
        }
    }

}
