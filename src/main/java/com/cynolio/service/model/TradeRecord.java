/*
 * Abstract trade entry exposing amount, type, time and title.
 */
package com.cynolio.service.model;

public abstract class TradeRecord {

    public abstract long getAmount();

    public abstract TradeType getType();

    /**
     * Direction comes from the type's incoming flag, so getType must not return null.
     */
    public final boolean isIncoming2(){

        return getType().isIncoming();
    }

    public abstract long getTime();

    public abstract String getTitle();
}
