/*
 * Abstract source of a red packet id plus its finished, own-packet and available flags, which
 * RedpacketStatusHolder reads.
 */
package com.cynolio.service.model;

public abstract class RedpacketStatusSource {
    public abstract long getId();


    /**
     * 是否已领取完毕
     */
    public abstract boolean isFinished();

    /**
     * 是否是我发的红包
     */
    public abstract boolean isMine();

    public abstract boolean isAvailable();
}
