/*
 * Combines a RedpacketStatus with an optional RedpacketDetail to decide what a red packet screen
 * shows; a null detail is treated as having no claims.
 */
package com.cynolio.service.model;

public class RedpacketViewState {
    private final RedpacketDetail info;
    private final RedpacketStatus status;
    private final long redpacketId;

    public RedpacketViewState(long redpacketId, RedpacketStatus status, RedpacketDetail info) {
        this.info = info;
        this.status = status;
        this.redpacketId = redpacketId;
    }


    public boolean isFinished() {
        return status.isDone();
    }

    public boolean canOpen() {
        // True once the status is expired, or when the detail reports isClaimed for redpacketId;
        // with a null detail only the expired case applies.
        return status.isExpired() || (info != null && info.isClaimed(redpacketId));
    }

    public RedpacketDetail getInfo() {
        return info;
    }

    /**
     * 本人是否是发送者
     *
     * @return boolean
     */
    public boolean isMine() {
        return status.isMine();
    }

    /**
     * 是否显示红包的拆开按钮
     *
     * @return boolean
     */
    public boolean canShowOpenButton() {
        return status.isAvailable() && (info == null || !info.isClaimed(redpacketId));
    }

    public boolean isLuckiest() {
        // Needs an available status, at least one detail, and getLastClaimTime equal to
        // redpacketId; a RedpacketInfoView reports 0 for that time, so it matches only when
        // redpacketId is 0.
        return status.isAvailable() && info != null && info.getDetailCount() > 0 && info.getLastClaimTime() == redpacketId;
    }

    public boolean hasClaims() {
        return info != null && info.getDetailCount() > 0;
    }

}
