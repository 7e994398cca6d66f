/*
 * Room entity and Gson model for one chat message in the message table, keyed by its uuid. The
 * attachment exists in two forms: the attach JSON string, which Room and Gson store, and a parsed
 * MessageAttachment. The parsed form is @Ignore and is built lazily from msgType, subMsgType and
 * attach. getAttach and getAttachment each fill one form from the other when it is missing, and
 * resetAttach replaces the string and drops the parsed copy together. Equality and hashing use
 * uuid alone.
 */
package com.cynolio.service.entity;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.cynolio.service.entity.attach.AttachmentFactory;
import com.cynolio.service.entity.attach.MessageAttachment;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

@Entity(tableName = "message")
public class Message2 implements Serializable {

    /**
     * Gson type token for reading a JSON array into List<Message2>.
     */
    public static final TypeToken<List<Message2>> LIST_TYPE = new TypeToken<List<Message2>>(){};

    /**
     * 消息 -UUID
     */
    @NonNull
    @PrimaryKey(autoGenerate = false)
    @ColumnInfo(name = "uuid")
    @SerializedName(value = "uuid")
    private String uuid;

    /**
     * 消息 -SEQ
     */
    @ColumnInfo(name = "seq")
    @SerializedName(value = "seq")
    private long seq;

    /**
     * 来源账号类型
     */
    @ColumnInfo(name = "fromType")
    @SerializedName(value = "fromType")
    private String fromType;

    /**
     * 来源账号
     */
    @ColumnInfo(name = "from")
    @SerializedName(value = "from")
    private long from;

    /**
     * 消息 -发送者昵称
     */
    @ColumnInfo(name = "fromNick")
    @SerializedName(value = "fromNick")
    private String fromNick;

    /**
     * 消息 -会话类型
     */
    @ColumnInfo(name = "sessionType")
    @SerializedName(value = "sessionType")
    private String sessionType;

    /**
     * 消息 -会话ID
     */
    @ColumnInfo(name = "sessionId")
    @SerializedName(value = "sessionId")
    private long sessionId;

    /**
     * 消息 -消息内容
     */
    @ColumnInfo(name = "content")
    @SerializedName(value = "content")
    private String content;

    /**
     * 消息 -创建时间
     */
    @ColumnInfo(name = "ctime")
    @SerializedName(value = "ctime")
    private long createTime;

    /**
     * 消息类型
     */
    @ColumnInfo(name = "msgType")
    @SerializedName(value = "msgType")
    private String msgType;

    /**
     * 子消息类型
     */
    @ColumnInfo(name = "subMsgType")
    @SerializedName(value = "subMsgType")
    private String subMsgType;

    /**
     * 附件 消息内容体(解析为不同的消息)
     */
    @ColumnInfo(name = "attach")
    @SerializedName(value = "attach")
    private String attach;

    /**
     * 消息发送状态
     */
    @ColumnInfo(name = "msgStatus")
    @SerializedName(value = "msgStatus")
    private int msgStatus;

    /**
     * 附件状态
     */
    @ColumnInfo(name = "attachStatus")
    @SerializedName(value = "attachStatus")
    private int attachStatus;

    /**
     * 消息标志
     */
    @ColumnInfo(name = "bits")
    @SerializedName(value = "bits")
    private long bits;

    /**
     * 消息过期时间：默认是0
     */
    @ColumnInfo(name = "expireTime")
    @SerializedName(value = "expireTime")
    private long expireTime;

    /**
     * 消息发送来源id
     */
    @ColumnInfo(name = "fromUut")
    @SerializedName(value = "fromUut")
    private long fromUut;

    /**
     * Parsed form of attach, held only in memory. Room skips it, so a message loaded from the
     * database starts with this field null.
     */
    @Ignore
    private MessageAttachment attachment;

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public String getFromType() {
        return fromType;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public long getFrom() {
        return from;
    }

    public void setFrom(long from) {
        this.from = from;
    }

    public String getSessionType() {
        return sessionType;
    }

    public void setSessionType(String sessionType) {
        this.sessionType = sessionType;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    /**
     * When the string is empty but a parsed attachment exists, the attachment's toJson(false)
     * output is cached into attach, so Room and later calls see that string. A non-empty attach is
     * returned as is, even if the parsed attachment has changed since.
     */
    public String getAttach() {
        if (TextUtils.isEmpty(attach) && attachment != null) {
            attach = attachment.toJson(false);
        }
        return attach;
    }

    /**
     * Builds toJson(true) afresh on each call and never caches it. It reads the field directly, so
     * before getAttachment has parsed anything it returns "" even when attach holds data.
     */
    public String getAttachText() {
        return attachment != null ? attachment.toJson(true) : "";
    }

    /**
     * Replaces only the string; a parsed attachment already cached stays in place and is not
     * rebuilt from the new text.
     */
    public void setAttach(String attach) {
        this.attach = attach;
    }

    /**
     * Clearing the parsed copy makes the next getAttachment parse the new string instead of
     * returning the old object.
     */
    public void resetAttach(String attach) {
        setAttach(attach);
        this.attachment = null;
    }

    /**
     * Parses once and caches the result; if the factory yields null, the next call tries again.
     * The cast is unchecked, so requesting the wrong subtype fails with ClassCastException where
     * the caller assigns the result.
     */
    @SuppressWarnings("unchecked")
    public <T extends MessageAttachment> T getAttachment() {
        if (attachment == null) {
            attachment = AttachmentFactory.create(msgType, subMsgType, attach);
        }
        return (T) attachment;
    }

    public void setAttachment(MessageAttachment attachment) {
        this.attachment = attachment;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public String getFromNick() {
        return fromNick;
    }

    public void setFromNick(String fromNick) {
        this.fromNick = fromNick;
    }

    public String getSubMsgType() {
        return subMsgType;
    }

    public void setSubMsgType(String subMsgType) {
        this.subMsgType = subMsgType;
    }

    /**
     * Two messages are equal when their uuids are equal, whatever their other fields. An updated
     * copy therefore counts as the same element in sets and the same key in maps.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Message2 message2 = (Message2) o;
        return uuid.equals(message2.uuid);
    }

    /**
     * Hashes uuid only, consistent with equals.
     */
    @Override
    public int hashCode() {
        return Objects.hash(uuid);
    }

    public int getAttachStatus() {
        return attachStatus;
    }

    public void setAttachStatus(int attachStatus) {
        this.attachStatus = attachStatus;
    }

    public long getBits() {
        return bits;
    }

    public void setBits(long bits) {
        this.bits = bits;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public long getFromUut() {
        return fromUut;
    }

    public void setFromUut(long fromUut) {
        this.fromUut = fromUut;
    }
}
