package com.cynolio.service.entity;

import androidx.annotation.Keep;

/**
 * 联系人来源
 */
@Keep
public enum FriendSource {
    /**
     * Persisted by constant name, so renaming a constant breaks rows already stored.
     */
    QR,             // 二维码
    CONTACT,        // 通讯录
    CARD,           // 名片分享
    PHONE_NUMBER,   // 电话
    TEAM,           // 群组
}
