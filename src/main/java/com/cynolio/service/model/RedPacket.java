/*
 * Gson-mapped red packet with its claim list, plus private adapters that present it as a summary
 * and as a detail view. toDetail builds the detail, which makes the summary, wraps each claim as a
 * snapshot pointing back at the detail, finds the largest claim and sorts the snapshots newest
 * first. Both adapters keep the packet itself and read its fields on every call, so later
 * setExtra, setMembers or setType calls show through. Extra, remark, members and type carry
 * @Expose with both directions off, which keeps them out of JSON under a Gson that honors @Expose.
 */
package com.cynolio.service.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.cynolio.service.entity.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 红包信息
 */
public class RedPacket implements Serializable {
    @SerializedName("sendUserNo")
    private String senderNo;
    @SerializedName("sendUid")
    private long senderUid;
    @SerializedName("amount")
    private double amount;//总金额
    @SerializedName("count")
    private int count;//红包个数
    @SerializedName("redPacketCreateTime")
    private String createTime;//创建时间
    @SerializedName("redPacketExpireTime")
    private String expireTime;//过期时间
    @SerializedName("receiveAmount")
    private double receiveAmount;//总领取金额
    @SerializedName("receiveCount")
    private int receiveCount;//总领取次数
    @SerializedName("receivedList")
    private List<RedPacketReceive> receivedList;//红包领取明细
    /**
     * 红包留言
     */
    @Expose(serialize = false, deserialize = false)
    private String extra;
    /**
     * 红包备注
     */
    @Expose(serialize = false, deserialize = false)
    private String remark;
    /**
     * 成员数据
     */
    @Expose(serialize = false, deserialize = false)
    private List<UserInfo> members;
    @Expose(serialize = false, deserialize = false)
    private RedpacketType type;

    public static final TypeToken<List<RedPacket>> LIST_TYPE = new TypeToken<List<RedPacket>>() {
    };

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Rounds rather than truncates because doubles drift: 0.29 * 100 is 28.999999999999996, which
     * rounds to 29. Math.round returns a long, and the int cast wraps for amounts above
     * 21474836.47.
     */
    int amountCents() {
        return (int) Math.round(amount * 100);
    }

    int receiveAmountCents() {
        return (int) Math.round(receiveAmount * 100);
    }

    int getCount() {
        return count;
    }

    int getReceiveCount() {
        return receiveCount;
    }

    public void setMembers(List<UserInfo> members) {
        this.members = members;
    }

    /**
     * Linear scan returning the first member with a matching uid; null when members is unset,
     * empty or has no match.
     */
    private UserInfo findMember(long uid) {
        if (members != null && !members.isEmpty()) {
            for (UserInfo member : members) {
                if (member.getUid() == uid) {
                    return member;
                }
            }
        }
        return null;
    }

    public void setType(RedpacketType type) {
        this.type = type;
    }

    /**
     * Never returns null: an unset type reads as RedpacketType.NULL, so callers can compare with
     * ==.
     */
    public RedpacketType getType() {
        return type != null ? type : RedpacketType.NULL;
    }

    /**
     * 转换为详情
     */
    public static RedpacketDetail toDetail(RedPacket packet) {
        // Builds a fresh detail on every call; nothing is cached on the packet.
        return new RedPacketDetail(packet);
    }

    /**
     * 转换为概要
     */
    private static RedPacketInfo toSummary(RedPacket packet) {
        return new RedPacketSummary(packet);
    }

    /**
     * 红包概要实现
     */
    private static class RedPacketSummary extends RedPacketInfo {

        private final RedPacket packet;

        RedPacketSummary(RedPacket packet) {
            this.packet = packet;
        }

        @Override
        public String getSenderNo() {
            return packet.senderNo;
        }

        @Override
        public long getSenderUid() {
            return packet.senderUid;
        }

        @Override
        public String getExtra() {
            return packet.getExtra();
        }

        @Override
        public int getCount() {
            return packet.count;
        }

        @Override
        public int getAmountCents() {
            return packet.amountCents();
        }
    }

    /**
     * 红包详情实现
     */
    private static class RedPacketDetail extends RedpacketDetail {

        private final RedPacket packet;
        private final RedPacketInfo summary;
        private final List<RedpacketSnapshot> receivers;
        private long luckiestId;


        /**
         * luckiestId and maxAmount both start at -1, so the first claim of 0 cents or more becomes
         * the initial pick, and a packet with no claim list keeps -1 and an empty receivers list.
         */
        RedPacketDetail(RedPacket packet) {
            this.packet = packet;
            this.summary = toSummary(packet);
            this.receivers = new ArrayList<>();
            this.luckiestId = -1;
            if (packet.receivedList != null) {
                int maxAmount = -1;
                for (RedPacketReceive receive : packet.receivedList) {
                    // Passing this lets each snapshot later ask this detail for the luckiest uid.
                    RedpacketSnapshot record = RedPacketReceive.toRecord(receive, this);
                    receivers.add(record);
                    // Strict > keeps the earliest claim in list order on ties: amounts 1.20, 3.50,
                    // 3.50 pick the second claimer. The pick uses the unsorted order, before the
                    // sort below.
                    if (receive.getAmountCents() > maxAmount) {
                        this.luckiestId = record.getUid();
                        maxAmount = receive.getAmountCents();
                    }
                }
                // Sorts by receive time descending, newest first, since Long.compare(right, left)
                // reverses the natural order; each comparison reparses the time strings through
                // getReceiveTimeMillis.
                Collections.sort(receivers, new Comparator<RedpacketSnapshot>() {
                    @Override
                    public int compare(RedpacketSnapshot o1, RedpacketSnapshot o2) {
                        return compareByRecency(o1, o2);
                    }

                    public int compareByRecency(RedpacketSnapshot left, RedpacketSnapshot right) {
                        return Long.compare(right.getReceiveTimeMillis(), left.getReceiveTimeMillis());
                    }
                });
            }
        }

        @Override
        public UserInfo findMember(long uid) {
            return packet.findMember(uid);
        }

        @Override
        public int getCount() {
            return packet.getCount();
        }

        @Override
        public int getReceiveCount() {
            return packet.getReceiveCount();
        }

        /**
         * Counts the sender as a receiver, so the sender's uid gives true even without a claim;
         * other uids need a matching snapshot in a linear scan.
         */
        @Override
        public boolean hasReceiver(long uid) {
            if (receivers == null) {
                return false;
            }
            if (summary != null && summary.getSenderUid() == uid) {
                return true;
            }
            for (RedpacketSnapshot record : receivers) {
                if (record.getUid() == uid) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int getAmountCents() {
            return packet.amountCents();
        }

        @Override
        public int getReceiveAmountCents() {
            return packet.receiveAmountCents();
        }

        /**
         * Returns the internal list itself, so changes made by a caller alter this detail's
         * receivers.
         */
        @Override
        public List<RedpacketSnapshot> getReceivers() {
            return receivers;
        }

        @Override
        public RedPacketInfo getSummary() {
            return summary;
        }

        /**
         * Reports a luckiest claimer only for a random-type packet whose count is not 1 and whose
         * shares are all claimed: count 3 with receiveCount 3 gives luckiestId, while count 3 with
         * receiveCount 2, or count 1, gives -1.
         */
        @Override
        public long getLuckiestId() {
            if (getCount() != 1 && getReceiveCount() == getCount() && getType() == RedpacketType.TYPE_RANDOM) {
                return luckiestId;
            }
            return -1;
        }

        @Override
        public RedpacketType getType() {
            return packet.getType();
        }

        @Override
        public long getSenderUid() {
            return summary != null ? summary.getSenderUid() : 0;
        }
    }


}
