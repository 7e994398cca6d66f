/*
 * Gson-mapped wallet summary; only name and certificateNo can be changed after parsing, while the
 * other fields are read-only.
 */
package com.cynolio.service.model;

import com.google.gson.annotations.SerializedName;

public class WalletInfo2 {
    @SerializedName("walletUserNo")
    private String walletUserNo;//钱包编号
    @SerializedName("walletStatus")
    private String walletStatus;//钱包状态
    /**
     * Kept as the string the JSON supplies; nothing here parses it into a number.
     */
    @SerializedName("balance")
    private String balance;//余额
    /**
     * Primitive boolean, so a missing key reads as false, the same as no password set.
     */
    @SerializedName("tradePswdSet")
    private boolean tradePswdSet;//是否设置支付密码
    @SerializedName("name")
    private String name;
    @SerializedName("certificateNo")
    private String certificateNo;

    public String getWalletUserNo() {
        return walletUserNo;
    }


    public String getWalletStatus() {
        return walletStatus;
    }


    public String getBalance() {
        return balance;
    }


    public boolean isTradePswdSet() {
        return tradePswdSet;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCertificateNo() {
        return certificateNo;
    }

    public void setCertificateNo(String certificateNo) {
        this.certificateNo = certificateNo;
    }
}
