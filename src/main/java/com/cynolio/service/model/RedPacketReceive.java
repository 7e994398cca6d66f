/*
 * Gson-mapped single claim on a red packet; toRecord wraps it as a RedpacketSnapshot tied to its
 * detail view, which supplies the luckiest-claimer check.
 */
package com.cynolio.service.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.cynolio.base.util.DateUtils;

import java.io.Serializable;
import java.util.List;

public class RedPacketReceive implements Serializable {
    @SerializedName("uid")
    private long uid;
    @SerializedName("receiveUserNo")
    private String receiverNo;
    @SerializedName("amount")
    private double amount;
    @SerializedName("receiveTime")
    private String receiveTime;

    public static final TypeToken<List<RedPacketReceive>> LIST_TYPE = new TypeToken<List<RedPacketReceive>>() {
    };

    /**
     * Rounds amount * 100 to cents the same way RedPacket does, so claim and packet totals agree;
     * the int cast wraps above 21474836.47.
     */
    int getAmountCents() {
        return (int) Math.round(amount * 100);
    }


    public static RedpacketSnapshot toRecord(RedPacketReceive packet, RedpacketDetail summary) {
        return new ReceiveEntry(packet, summary);
    }

    private static class ReceiveEntry extends RedpacketSnapshot {

        private final RedPacketReceive receive;
        private final RedpacketDetail detail;

        ReceiveEntry(RedPacketReceive packet, RedpacketDetail summary) {
            this.receive = packet;
            this.detail = summary;
        }

        @Override
        public long getUid() {
            return receive.uid;
        }

        @Override
        public int getAmountCents() {
            return receive.getAmountCents();
        }

        /**
         * Parses receiveTime with DateUtils.TIME_FORMAT on every call; nothing is cached, and the
         * detail's sort calls this for each comparison.
         */
        @Override
        public long getReceiveTimeMillis() {
            return DateUtils.toMillis(DateUtils.TIME_FORMAT, receive.receiveTime);
        }

        /**
         * True when this claimer's uid equals the detail's getLuckiestId, which is -1 unless the
         * packet qualifies.
         */
        @Override
        public boolean isLuckiest() {
            return getUid() == detail.getLuckiestId();
        }
    }

}
