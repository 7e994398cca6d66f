/*
 * Enumerates message kinds and maps a stored or received name back to its constant, with UNKNOWN
 * for any name that does not match.
 */
package com.cynolio.service.entity.msg;

import android.text.TextUtils;

import androidx.annotation.Keep;

@Keep
public enum MsgType {

    /**
     * 消息类型
     */
    UNKNOWN,
    TEXT,
    VIDEO,
    AUDIO,
    IMAGE,

    /**
     * 系统提示消息
     */
    TIP,
    FILE,
    CARD,
    TEAM_CARD,
    TEAM_CLUB,
    LOCATION,

    /**
     * 群通知
     */
    TEAM_NOTIFY,

    /**
     * 好友通知
     */
    FRIEND_NOTIFY,

    /**
     * 申请入群相关
     */
    TEAM_JOIN,

    /**
     * 红包
     */
    HONGBAO,

    /**
     * 转账
     */
    TRANSFER,
    ;

    /**
     * 根据名称找类型
     */
    public static MsgType find(String name) {
        // The scan is linear and case-sensitive, and TextUtils.equals accepts null, so a null name
        // matches nothing and falls through to UNKNOWN.
        for (MsgType type : MsgType.values()) {
            if (TextUtils.equals(name, type.name())) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
