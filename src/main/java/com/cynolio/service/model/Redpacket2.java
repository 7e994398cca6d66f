/*
 * Gson-mapped red packet record. JSON keys such as id, uid and ctime fill the private fields, and
 * LIST_TYPE supplies the generic type needed to deserialize a JSON array into List<Redpacket2>.
 * toView wraps a record in RedpacketView, a RedPacketInfo whose five getters read straight through
 * to the wrapped object, so later changes to the record show in the view. Only the name, sender
 * uid, id, count and amount have getters.
 */
package com.cynolio.service.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

public class Redpacket2 implements Serializable {
    /**
     * An anonymous TypeToken subclass keeps the List<Redpacket2> element type at runtime, which
     * erasure would otherwise drop.
     */
    public static final TypeToken<List<Redpacket2>> LIST_TYPE = new TypeToken<List<Redpacket2>>() {
    };

    @SerializedName("id")
    private String redpacketId;

    @SerializedName("uid")
    private long senderUid;

    @SerializedName("sysUid")
    private long sysUid;

    @SerializedName("name")
    private String name;

    @SerializedName("type")
    private RedpacketType type;

    @SerializedName("amount")
    private int amount;

    @SerializedName("count")
    private int count;

    @SerializedName("amountDist")
    private String amountDist;

    @SerializedName("ctime")
    private long createTime;

    @SerializedName("expireTime")
    private long expireTime;

    /**
     * The view holds a reference to the record, not a copy of it.
     */
    public static RedPacketInfo toView(Redpacket2 redpacket2) {
        return new RedpacketView(redpacket2);
    }

    public static Redpacket2 create() {
        return new Redpacket2();
    }

    public Redpacket2() {
    }

    @Override
    public String toString() {
        // Only the sender uid, name, amount and count appear in the text; the id and the times are
        // left out.
        return "Redpacket{" +
                "uid=" + senderUid +
                ", name='" + name + '\'' +
                ", amount=" + amount +
                ", count=" + count +
                '}';
    }

    public String getName() {
        return name;
    }

    public long getSenderUid() {
        return senderUid;
    }

    public String getRedpacketId() {
        return redpacketId;
    }

    public int getCount() {
        return count;
    }

    public int getAmount() {
        return amount;
    }


    /**
     * Adapts this record to the RedPacketInfo type; each override forwards to the getter of the
     * same name.
     */
    public static class RedpacketView extends RedPacketInfo {
        private final Redpacket2 redpacket;

        RedpacketView(Redpacket2 redpacket) {
            this.redpacket = redpacket;
        }

        @Override
        public String getName() {
            return redpacket.getName();
        }

        @Override
        public long getSenderUid() {
            return redpacket.getSenderUid();
        }

        @Override
        public String getRedpacketId() {
            return redpacket.getRedpacketId();
        }

        @Override
        public int getCount() {
            return redpacket.getCount();
        }

        @Override
        public int getAmount() {
            return redpacket.getAmount();
        }
    }
}
