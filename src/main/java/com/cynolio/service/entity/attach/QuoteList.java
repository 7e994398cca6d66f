/*
 * Mention list for a text message, filled by Gson from uids and ranges; getUids and
 * getMentionedIds return the same list object, and setIds replaces it.
 */
package com.cynolio.service.entity.attach;

import com.google.gson.annotations.SerializedName;
import com.cynolio.service.entity.msg.TextRange;

import java.util.List;

/**
 * 文本消息的 @ 列表：被 @ 的 uid（-1 为全体），以及每个 @ 在文本里的位置
 */
public class QuoteList extends MessageAttachment {

    @SerializedName("uids")
    private List<Long> uids;

    /**
     * Kept separately from uids; nothing here ties their lengths or their order together.
     */
    @SerializedName("ranges")
    private List<TextRange> ranges;

    public List<Long> getUids() {
        return uids;
    }

    public List<Long> getMentionedIds() {
        return uids;
    }

    public void setIds(List<Long> uids) {
        this.uids = uids;
    }

    public List<TextRange> getRanges() {
        return ranges;
    }

    public void setRanges(List<TextRange> ranges) {
        this.ranges = ranges;
    }
}
