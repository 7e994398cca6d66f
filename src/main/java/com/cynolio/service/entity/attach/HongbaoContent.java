/*
 * Red packet notice attachment that Gson fills from the same keys as the red packet message. It
 * has no setters. getSenderUid and getSenderId both return uid, and getType converts the stored
 * int through RedpacketType.find on each call.
 */
package com.cynolio.service.entity.attach;

import com.google.gson.annotations.SerializedName;
import com.cynolio.service.model.RedpacketType;

/**
 * 红包通知（HONGBAO_GET 领取、HONGBAO_RECYCLE 过期）：与红包消息同样的字段，
 * uid 是发红包的人，消息的 from 是领取的人。
 */
public class HongbaoContent extends MessageAttachment {

    @SerializedName("uid")
    private long uid;

    @SerializedName("id")
    private String hongbaoId;

    @SerializedName("name")
    private String title;

    @SerializedName("type")
    private int type;

    public long getSenderUid() {
        return uid;
    }

    public long getSenderId() {
        return uid;
    }

    public String getToken() {
        return hongbaoId;
    }

    public String getTitle() {
        return title;
    }

    public RedpacketType getType() {
        return RedpacketType.find(type);
    }
}
