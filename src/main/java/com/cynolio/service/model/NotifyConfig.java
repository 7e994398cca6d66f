/*
 * Mutable holder for an enabled flag, an integer level and a muted flag, set through the
 * constructors or the setters.
 */
package com.cynolio.service.model;

public class NotifyConfig {

    private boolean enabled;
    private int level;
    private boolean muted;

    public int getLevel() {

        return level;
    }

    public void setEnabled(boolean enabled) {

        this.enabled = enabled;
    }

    public void setLevel(int level) {

        this.level = level;
    }

    public boolean isEnabled() {

        return enabled;
    }

    public void setMuted(boolean muted) {

        this.muted = muted;
    }

    public boolean isMuted() {

        return muted;
    }

    /**
     * Leaves enabled false and level 0, the Java defaults for unassigned fields.
     */
    public NotifyConfig(boolean muted) {

        this.muted = muted;
    }

    /**
     * Level stays at its default of 0.
     */
    public NotifyConfig(boolean enabled, boolean muted) {
        this.enabled = enabled;
        this.muted = muted;
    }

    public NotifyConfig(int level, boolean enabled, boolean muted) {
        this.level = level;
        this.enabled = enabled;
        this.muted = muted;
    }
}
