package com.cynolio.service.model;

/**
 * Abstract flags that a red packet status supplies: expired, fully claimed, sent by the current
 * user, and available.
 */
public abstract class RedpacketStatus {
    /**
     * 是否已过期
     */
    public abstract boolean isExpired();

    /**
     * 是否领取完毕
     */
    public abstract boolean isDone();


    public abstract boolean isMine();

    public abstract boolean isAvailable();
}
