/*
 * Room entity and Gson model for one entry in the recent-conversation list, stored in
 * recent_contact with one row per pair of sessionId and sessionType. It keeps a summary of the
 * latest message (uuid, sender, type, content, status, attachment) plus the unread count, tag and
 * sticky time. As in Message2, the attachment exists both as a stored attach string and as an
 * in-memory object parsed on demand. getSortTime gives the time used to order entries, letting a
 * sticky time outrank the real update time.
 */
package com.cynolio.service.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;

import com.google.gson.annotations.SerializedName;
import com.cynolio.service.entity.attach.AttachmentContent;
import com.cynolio.service.entity.attach.AttachmentFactory;
import com.cynolio.service.entity.attach.MessageAttachment;

import java.io.Serializable;

/**
 * 最近会话
 */
@Entity(tableName = "recent_contact", indices = @Index({ "sessionId", "sessionType" }),
        primaryKeys = { "sessionId", "sessionType" })
public class RecentContact implements Serializable {

    // Forms the primary key together with sessionType, so the same id under two session types
    // gives two separate rows. Room also indexes the same column pair.
    @NonNull
    @ColumnInfo(name = "sessionId")
    @SerializedName(value = "sessionId")
    private long sessionId;

    @NonNull
    @ColumnInfo(name = "sessionType")
    @SerializedName(value = "sessionType")
    private String sessionType;

    @ColumnInfo(name = "recentUuid")  // 消息的唯一标识
    @SerializedName(value = "recentUuid")
    private String recentUuid;

    @ColumnInfo(name = "from")
    @SerializedName(value = "from")
    private long from;

    @ColumnInfo(name = "utime")   // 会话更新时间
    @SerializedName(value = "utime")
    private long updateTime;

    @ColumnInfo(name = "tag")
    @SerializedName(value = "tag")
    private long tag;

    @ColumnInfo(name = "stickyTime")
    @SerializedName(value = "stickyTime")
    private long stickyTime;

    @ColumnInfo(name = "seq")
    @SerializedName(value = "seq")
    private long seq;

    @ColumnInfo(name = "msgType")
    @SerializedName(value = "msgType")
    private String msgType;

    @ColumnInfo(name = "subMsgType")
    @SerializedName(value = "subMsgType")
    private String subMsgType;

    @ColumnInfo(name = "content")
    @SerializedName(value = "content")
    private String content;

    @ColumnInfo(name = "unread")
    @SerializedName(value = "unread")
    private int unreadCount;

    @ColumnInfo(name = "msgStatus")
    @SerializedName(value = "msgStatus")
    private int msgStatus;

    // Raw attachment JSON; getAttachment parses it together with msgType and subMsgType.
    @ColumnInfo(name = "attach")
    @SerializedName(value = "attach")
    private String attach;

    // Parsed form of attach, kept only in memory. Room skips it, so loaded rows start with null
    // here.
    @Ignore
    private MessageAttachment attachment;

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionType() {
        return sessionType;
    }

    public void setSessionType(String sessionType) {
        this.sessionType = sessionType;
    }

    public long getFrom() {
        return from;
    }

    public void setFrom(long from) {
        this.from = from;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getTag() {
        return tag;
    }

    public void setTag(long tag) {
        this.tag = tag;
    }

    public long getStickyTime() {
        return stickyTime;
    }

    public void setStickyTime(long stickyTime) {
        this.stickyTime = stickyTime;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getAttach() {
        return attach;
    }

    // Replaces only the string; an attachment already parsed stays cached, and getAttachment
    // returns it unchanged.
    public void setAttach(String attach) {
        this.attach = attach;
    }

    // Parses on the first call and caches the result; a null result is retried on the next call.
    public MessageAttachment getAttachment() {
        if (attachment == null) {
            attachment = AttachmentFactory.create(msgType, subMsgType, attach);
        }
        return attachment;
    }

    // Accepts only an AttachmentContent and leaves attach untouched, so the stored string and this
    // object are set independently.
    public void setAttachment(AttachmentContent attachment) {
        this.attachment = attachment;
    }

    // The larger of stickyTime and updateTime wins. For example, sticky 0 with update 500 gives
    // 500, and sticky 900 with update 500 gives 900.
    public long getSortTime() {
        return stickyTime > updateTime ? stickyTime : updateTime;
    }

    public String getRecentUuid() {
        return recentUuid;
    }

    public void setRecentUuid(String recentUuid) {
        this.recentUuid = recentUuid;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public String getSubMsgType() {
        return subMsgType;
    }

    public void setSubMsgType(String subMsgType) {
        this.subMsgType = subMsgType;
    }

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }
}
