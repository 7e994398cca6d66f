package com.cynolio.service.entity.attach;

import com.cynolio.service.util.JsonUtils;

import java.io.Serializable;

/**
 * 消息附件的基类：attach 字段的解析形式。
 * toJson(true) 是发给服务器的形式，toJson(false) 是存到本地数据库的形式（可带本地路径）。
 * Gson 字段（@SerializedName）的子类由 AttachmentFactory 直接用 Gson 读出，
 * 自己解析的子类（TransferMessage、AttachmentContent）在带 content 的构造里调用 parse。
 */
public abstract class MessageAttachment implements Serializable {

    public MessageAttachment() {
    }

    public MessageAttachment(String content) {
        parse(content);
    }

    protected void parse(String content) {
    }

    public String toJson(boolean send) {
        return JsonUtils.toJsonString(this);
    }
}
