/*
 * Gson maps JSON to this red packet record through the SerializedName keys on its fields.
 * toSnapshot exposes a record as a RedpacketSnapshot without copying it.
 */
package com.cynolio.service.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

public class Redpacket implements Serializable {

    /**
     * This type token lets Gson deserialize a JSON array straight into a List of Redpacket, which
     * a plain class literal cannot express.
     */
    public static final TypeToken<List<Redpacket>> LIST_TYPE = new TypeToken<List<Redpacket>>() {
    };

    @SerializedName("id")
    private String id;

    @SerializedName("hongbaoId")
    private String hongbaoId;

    @SerializedName("uid")
    private long uid;

    @SerializedName("sysUid")
    private long sysUid;

    /**
     * Gson converts the "type" value into the RedpacketType enum.
     */
    @SerializedName("type")
    private RedpacketType type;

    @SerializedName("amount")
    private int amount;

    @SerializedName("status")
    private int status;

    @SerializedName("sysStatus")
    private int sysStatus;

    @SerializedName("ext")
    private String ext;

    @SerializedName("ctime")
    private long ctime;

    /**
     * The adapter reads through to redpacket, so later setter calls on the record show in the
     * snapshot.
     */
    public static RedpacketSnapshot toSnapshot(Redpacket redpacket) {
        return new SnapshotAdapter(redpacket);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHongbaoId() {
        return hongbaoId;
    }

    public void setHongbaoId(String hongbaoId) {
        this.hongbaoId = hongbaoId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getSysUid() {
        return sysUid;
    }

    public void setSysUid(long sysUid) {
        this.sysUid = sysUid;
    }

    public RedpacketType getType() {
        return type;
    }

    public void setType(RedpacketType type) {
        this.type = type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSysStatus() {
        return sysStatus;
    }

    public void setSysStatus(int sysStatus) {
        this.sysStatus = sysStatus;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    /**
     * Overriding getAmount and getCtime ends the mutual forwarding in RedpacketSnapshot, so
     * getAmountCents and getReceiveTimeMillis also resolve to this record's values.
     */
    private static class SnapshotAdapter extends RedpacketSnapshot {
        private final Redpacket redpacket;

        SnapshotAdapter(Redpacket redpacket) {
            this.redpacket = redpacket;
        }

        @Override
        public long getUid() {
            return redpacket.getUid();
        }

        @Override
        public int getAmount() {
            return redpacket.getAmount();
        }

        @Override
        public long getCtime() {
            return redpacket.getCtime();
        }

        /**
         * This always reports not expired, because the record carries no expiry field to read.
         */
        @Override
        public boolean isExpired() {
            return false;
        }
    }
}
