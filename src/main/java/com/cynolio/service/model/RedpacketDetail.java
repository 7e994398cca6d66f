package com.cynolio.service.model;

import com.cynolio.service.entity.UserInfo;

import java.io.Serializable;
import java.util.List;

/**
 * Read-only detail contract. getSnapshots returns RedpacketSnapshot views, and the per-user
 * queries take a uid.
 */
public abstract class RedpacketDetail implements Serializable {
    public abstract int getCount();

    public abstract RedpacketType getType();

    /*
     * The two implementations name the same facts differently: RedPacket's detail (the Yeepay
     * channel) and RedpacketInfo's view (the hongbao channel). Each pair below forwards to its
     * other name, so an implementation overrides one of them and callers may use either.
     */

    public UserInfo findUser(long uid) {
        return findMember(uid);
    }

    public UserInfo findMember(long uid) {
        return findUser(uid);
    }

    public int getDetailCount() {
        return getReceiveCount();
    }

    public int getReceiveCount() {
        return getDetailCount();
    }

    public boolean isClaimed(long uid) {
        return hasReceiver(uid);
    }

    public boolean hasReceiver(long uid) {
        return isClaimed(uid);
    }

    public int getAmount() {
        return getAmountCents();
    }

    public int getAmountCents() {
        return getAmount();
    }

    public int getDetailAmountSum() {
        return getReceiveAmountCents();
    }

    public int getReceiveAmountCents() {
        return getDetailAmountSum();
    }

    public List<RedpacketSnapshot> getSnapshots() {
        return getReceivers();
    }

    public List<RedpacketSnapshot> getReceivers() {
        return getDetailViews();
    }

    public List<RedpacketSnapshot> getDetailViews() {
        return getReceivers();
    }

    public RedPacketInfo getInfo() {
        return getSummary();
    }

    public RedPacketInfo getSummary() {
        return getHongbaoView();
    }

    public RedPacketInfo getHongbaoView() {
        return getSummary();
    }

    /**
     * The uid of the luckiest receiver, -1 or 0 when there is none.
     */
    public long getLastClaimTime() {
        return getLuckiestId();
    }

    public long getLuckiestId() {
        return getLastClaimTime();
    }

    /**
     * Only RedPacket's detail knows the sender and only RedpacketInfo's view a balance; the other
     * reports 0.
     */
    public long getSenderUid() {
        return 0;
    }

    public long getBalance() {
        return 0;
    }
}
