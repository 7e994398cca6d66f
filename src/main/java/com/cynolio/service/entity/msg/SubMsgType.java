/*
 * Enumerates message sub-kinds and resolves an exact, case-sensitive name to its constant.
 */
package com.cynolio.service.entity.msg;

import android.text.TextUtils;

import androidx.annotation.Keep;

@Keep
public enum SubMsgType {

    /**
     * 小类型
     */
    TEAM_CREATE,
    TEAM_MEMBER_ADD,
    TEAM_MEMBER_KICK,

    TEAM_MEMBER_LEAVE,
    TEAM_MEMBER_NICK,
    TEAM_ADD_MANAGER,
    TEAM_DEL_MANAGER,
    TEAM_INFO_UPDATE,
    TEAM_DISMISS,
    TEAM_OWNER_CHANGE,
    FRIEND_APPLY,
    FRIEND_ADD,
    HONGBAO_SEND,
    HONGBAO_GET,
    HONGBAO_RECYCLE,
    TEAM_JOIN_APPLY,

    TEAM_MEMBER_MUTE,

    SNAP,
    NOT_FRIEND,

    TEAM_CLUB_CHANGE,

    TRANSFER_INIT,
    TRANSFER_RECEIVE,
    TRANSFER_TIMEOUT,
    TRANSFER_REJECT,

    UNKNOWN
    ;


    /**
     * Walks values() in declaration order and compares each name() with TextUtils.equals; null or
     * any unlisted string returns UNKNOWN, including a different letter case such as team_create.
     */
    public static SubMsgType find(String name) {
        for (SubMsgType type : SubMsgType.values()) {
            if (TextUtils.equals(name, type.name())) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
