package com.cynolio.service.model;

import java.io.Serializable;

/**
 * Read-only view. Redpacket.toSnapshot returns one backed by a live Redpacket.
 */
public abstract class RedpacketSnapshot implements Serializable {
    public abstract long getUid();

    public abstract int getAmount();

    public abstract long getCtime();

    public abstract boolean isExpired();
}
