/*
 * Holds one string that Gson reads from the JSON key "content"; setContent writes and getText
 * reads that single field.
 */
package com.cynolio.service.entity.attach;

import com.google.gson.annotations.SerializedName;

/**
 * 提示消息的附件：提示中可点击的那段文字
 */
public class AccountContent extends MessageAttachment {

    @SerializedName("content")
    private String text;

    public String getText() {
        return text;
    }

    public void setContent(String text) {
        this.text = text;
    }
}
