/*
 * Gson model of a wallet that implements WalletBase directly from the parsed fields.
 */
package com.cynolio.service.model;

import com.google.gson.annotations.SerializedName;
import com.cynolio.service.util.MoneyFormat;

public class WalletInfo extends WalletBase {

    /**
     * JSON "uid", "ctime" and "hasPass" fill uid, createTime and hasPass; the other fields use
     * their own names as keys.
     */
    @SerializedName(value = "uid")
    private long uid;

    //账户余额
    @SerializedName(value = "balance")
    private long balance;

    //冻结余额
    @SerializedName(value = "frozenAmount")
    private double frozenAmount;

    @SerializedName(value = "status")
    private int status;

    @SerializedName(value = "ctime")
    private long createTime;


    //是否设置支付密码
    @SerializedName(value = "hasPass")
    private boolean hasPass;

    @SerializedName(value = "name")
    private String name;

    @SerializedName(value = "identityNo")
    private String identityNo;


    /**
     * Comes straight from the parsed "hasPass" key, and is false when that key is absent.
     */
    @Override
    public boolean hasPassword() {
        return hasPass;
    }

    /**
     * The long balance is passed to MoneyFormat.formatCents with empty strings on both sides;
     * frozenAmount and status play no part in this text.
     */
    @Override
    public String getBalanceText() {

        return MoneyFormat.formatCents("", balance, "");
    }

    @Override
    public String getName() {

        return name;
    }

    @Override
    public String getIdentityNo() {

        return identityNo;
    }
}
