/*
 * Abstract red packet summary in which every subclass must supply the sender uid and the count;
 * each other getter gives null or 0 unless a subclass overrides it.
 */
package com.cynolio.service.model;

import java.io.Serializable;

/**
 * 红包概要。发红包的人和个数两种来源都有；其余的只有一种来源有（Redpacket2 的名称、编号、金额，
 * RedPacket 的发送方编号、附加信息、分为单位的金额），另一种为空或 0。
 */
public abstract class RedPacketInfo implements Serializable {

    public abstract long getSenderUid();

    public abstract int getCount();

    public String getName() {
        return null;
    }

    public String getRedpacketId() {
        return null;
    }

    public int getAmount() {
        return 0;
    }

    public String getSenderNo() {
        return null;
    }

    public String getExtra() {
        return null;
    }

    public int getAmountCents() {
        return 0;
    }
}
