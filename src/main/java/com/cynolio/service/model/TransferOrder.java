/*
 * Gson-mapped transfer order adapted to BaseRecord: the record id is the order number, the time is
 * the ctime value, and every order reports as accepted.
 */
package com.cynolio.service.model;

import com.google.gson.annotations.SerializedName;

public class TransferOrder extends BaseRecord {
    @SerializedName("id")
    private String orderId;
    private String orderNo;//订单编号
    @SerializedName("uid")
    private long uid;
    @SerializedName("chargeUid")
    private long payerUid;
    @SerializedName("ityped")
    private int bizType;
    @SerializedName("amount")
    private long amount;//转账金额
    @SerializedName("realAmount")
    private long realAmount;
    @SerializedName("subject")
    private String subject;
    @SerializedName("status")
    private int status;
    @SerializedName("timeoutExpress")
    private long timeoutExpress;
    @SerializedName("ctime")
    private long createTime;
    @SerializedName("utime")
    private long updateTime;

    @Override
    public String getId() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    @Override
    public long getTime() {
        return createTime;
    }

    @Override
    public boolean isAccepted() {
        return true;
    }

}
