/*
 * Trade kinds, each with a code equal to its constant name and a flag telling whether money comes
 * in.
 */
package com.cynolio.service.model;

import android.text.TextUtils;

import androidx.annotation.Keep;

@Keep
public enum TradeType {

    /**
     * Incoming kinds are HONGBAO_GET, HONGBAO_RECYCLE, CHARGE, TRANSFER_RECEIVE, TRANSFER_REJECT
     * and TRANSFER_TIMEOUT; the other four are not incoming.
     */
    HONGBAO_GET("HONGBAO_GET", true),
    HONGBAO_SEND("HONGBAO_SEND", false),
    HONGBAO_RECYCLE("HONGBAO_RECYCLE", true),
    WITHDRAW("WITHDRAW",false),
    CHARGE("CHARGE", true),

    TRANSFER_SEND("TRANSFER_SEND", false),
    TRANSFER_RECEIVE("TRANSFER_RECEIVE", true),
    TRANSFER_REJECT("TRANSFER_REJECT", true),
    TRANSFER_TIMEOUT("TRANSFER_TIMEOUT", true),

    UNKNOWN("UNKNOWN", false);

    private final String name;
    private final boolean incoming;

    TradeType(String name, boolean incoming) {

        this.name = name;
        this.incoming = incoming;
    }


    public boolean isIncoming() {

        return incoming;
    }


    /**
     * Case-sensitive exact match through TextUtils.equals. Null or unmatched input, such as
     * "withdraw", gives UNKNOWN, never null.
     */
    public static TradeType find(String name){

        for (TradeType t : TradeType.values()){

            if (TextUtils.equals(name, t.name)){

                return t;
            }
        }

        return TradeType.UNKNOWN;
    }
}
