/*
 * Pairs a RedpacketDetail with a RedpacketStatusSource; the finished, mine and available flags
 * come from the source, and getInfo returns the detail unchanged.
 */
package com.cynolio.service.model;

public class RedpacketStatusHolder {
    private final RedpacketDetail info;
    private final RedpacketStatusSource state;
    private final long id;

    public RedpacketStatusHolder(long id, RedpacketStatusSource state, RedpacketDetail info) {
        this.info = info;
        this.state = state;
        this.id = id;
    }


    /**
     * Finished is the source's own flag; it is not derived from the detail's counts.
     */
    public boolean isFinished() {
        return state.isFinished();
    }

    public boolean isMine() {
        return state.isMine();
    }

    public boolean isAvailable() {
        return state.isAvailable();
    }

    public RedpacketDetail getInfo() {
        return info;
    }

}
