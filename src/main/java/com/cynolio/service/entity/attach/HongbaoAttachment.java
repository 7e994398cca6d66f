/*
 * Red packet message attachment that Gson fills from uid, id, name, type and openState. The packet
 * id and the greeting each have two getters over one field. The type is kept as its int code and
 * turned into a RedpacketType on every read.
 */
package com.cynolio.service.entity.attach;

import com.google.gson.annotations.SerializedName;
import com.cynolio.service.model.RedPacketState;
import com.cynolio.service.model.RedpacketType;

/**
 * 红包消息：发红包的人（uid）、红包号（id，即 token）、祝福语（name，即标题）、
 * 红包类型（type，RedpacketType 的数值）和本机记下的打开状态。
 */
public class HongbaoAttachment extends MessageAttachment implements RedPacketState {

    @SerializedName("uid")
    private long uid;

    @SerializedName("id")
    private String redpacketId;

    @SerializedName("name")
    private String greeting;

    @SerializedName("type")
    private int type;

    /**
     * Kept as the enum, so Gson writes it by constant name; when the key is absent the field stays
     * null.
     */
    @SerializedName("openState")
    private OpenState openState;

    public long getSenderUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getRedpacketId() {
        return redpacketId;
    }

    public String getToken() {
        return redpacketId;
    }

    public void setRedpacketId(String redpacketId) {
        this.redpacketId = redpacketId;
    }

    public String getTitle() {
        return greeting;
    }

    public void setGreeting(String greeting) {
        this.greeting = greeting;
    }

    public RedpacketType getType() {
        return RedpacketType.find(type);
    }

    public RedpacketType getRedpacketType() {
        return getType();
    }

    public void setType(RedpacketType type) {
        // A null argument stores the code of RedpacketType.NULL, so getType later maps it back
        // through find.
        this.type = type != null ? type.getType() : RedpacketType.NULL.getType();
    }

    /**
     * 没记下状态时（如收到的红包）视为可领取
     */
    public OpenState getOpenState() {
        return openState != null ? openState : OpenState.CAN_OPEN;
    }

    public void setOpenState(OpenState openState) {
        this.openState = openState;
    }
}
