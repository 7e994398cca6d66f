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

    public abstract int getAmount();

    public abstract int getRemainingCount();

    public abstract RedpacketType getType();

    public abstract long getCreateTime();

    public abstract long getExpireTime();

    public abstract int getReceivedCount();

    public abstract boolean hasReceived(long uid);

    public abstract UserInfo getUser(long uid);

    public abstract RedPacketInfo getInfo();

    public abstract List<RedpacketSnapshot> getSnapshots();
}
