package com.cynolio.service.model;

import java.io.Serializable;

/**
 * Read-only view. Redpacket.toSnapshot returns one backed by a live Redpacket.
 */
public abstract class RedpacketSnapshot implements Serializable {
    public abstract long getUid();

    /*
     * RedPacketReceive's entry (Yeepay) and Redpacket's view (hongbao) name the same facts
     * differently; each pair forwards to its other name, and an implementation overrides one.
     */

    public int getAmount() {
        return getAmountCents();
    }

    public int getAmountCents() {
        return getAmount();
    }

    public long getCtime() {
        return getReceiveTimeMillis();
    }

    public long getReceiveTimeMillis() {
        return getCtime();
    }

    /**
     * Only Redpacket's view knows expiry and only RedPacketReceive's entry the luckiest mark.
     */
    public boolean isExpired() {
        return false;
    }

    public boolean isLuckiest() {
        return false;
    }
}
