/*
 * Accepts an action only when more than the interval, 800 ms by default, has passed since the last
 * accepted one.
 */
package com.cynolio.common.inputfilter;

public class ClickThrottle {
    private long lastTimeMillis;
    private final long intervalMillis;


    public ClickThrottle() {
        this(800L);
    }

    public ClickThrottle(long interval) {
        this.intervalMillis = interval;
    }

    public void reset() {
        this.lastTimeMillis = 0L;
    }

    public boolean tryPass() {

        long now = System.currentTimeMillis();
        // Refused calls keep the old timestamp. After a pass at 1000 ms, a call at 1800 is refused
        // (a gap of 800 is not more than 800) and one at 1801 passes.
        if (now - lastTimeMillis > this.intervalMillis) {
            this.lastTimeMillis = now;
            return true;
        }
        return false;
    }
}
