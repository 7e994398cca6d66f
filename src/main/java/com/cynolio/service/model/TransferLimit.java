/*
 * Gson model of three long transfer limits, read from long JSON keys.
 */
package com.cynolio.service.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class TransferLimit {

    /**
     * Lets Gson parse a JSON array of limits into a typed list.
     */
    public static final TypeToken<List<TransferLimit>> LIST_TYPE = new TypeToken<List<TransferLimit>>() {};

    /**
     * Gson reads the annotated key, so renaming the Java field is harmless, but changing the
     * annotation breaks parsing.
     */
    @SerializedName("maxTransferAmountEachTimeInFen")
    private long maxPerTransfer;

    @SerializedName("dailyTransferAlreadyInFen")
    private long dailyUsed;

    @SerializedName("maxTransferAmountEveryDay")
    private long maxDaily;


    public long getMaxPerTransfer() {

        return maxPerTransfer;
    }

    public void setMaxPerTransfer(long maxPerTransfer) {

        this.maxPerTransfer = maxPerTransfer;
    }

    public long getDailyUsed() {

        return dailyUsed;
    }

    public void setDailyUsed(long dailyUsed) {

        this.dailyUsed = dailyUsed;
    }

    public long getMaxDaily() {

        return maxDaily;
    }

    public void setMaxDaily(long maxDaily) {

        this.maxDaily = maxDaily;
    }
}
