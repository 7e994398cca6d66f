/*
 * Builds the two "+" menus as ActionPopups from fixed item lists. Each item carries one of the
 * TYPE constants, which a listener can read through getType to tell the items apart.
 */
package com.cynolio.widget.popup;

import android.content.Context;

import com.cynolio.R;

import java.util.Arrays;

/**
 * 各页面 "+" 菜单的内容
 */
public class ActionPopupFactory {

    /** 发起群聊 */
    public static final int TYPE_START_TEAM = 1;
    /** 添加好友 */
    public static final int TYPE_ADD_FRIEND = 2;
    /** 扫一扫 */
    public static final int TYPE_SCAN = 3;
    /** 我的二维码 */
    public static final int TYPE_MY_QR = 4;
    /** 移除群成员 */
    public static final int TYPE_REMOVE_MEMBER = 5;
    /** 禁言群成员 */
    public static final int TYPE_MUTE_MEMBER = 6;
    /** 添加群成员 */
    public static final int TYPE_ADD_MEMBER = 7;

    /**
     * 消息和通讯录页：发起群聊、添加好友、扫一扫、我的二维码
     */
    public static ActionPopup create(Context context, ActionPopup.OnActionClickListener listener) {
        // Titles come from string resources or fixed text, and the list order is the menu's
        // top-to-bottom order; one listener receives every item.
        return new ActionPopup(context, Arrays.asList(
                new ActionPopupItem(TYPE_START_TEAM, context.getString(R.string.pick_biz_start_team_talk)),
                new ActionPopupItem(TYPE_ADD_FRIEND, context.getString(R.string.add_2_friend)),
                new ActionPopupItem(TYPE_SCAN, "扫一扫"),
                new ActionPopupItem(TYPE_MY_QR, context.getString(R.string.my_qr_code))
        ), listener);
    }

    /**
     * 群成员页：移除成员、禁言成员、添加成员
     */
    public static ActionPopup createTeamMemberMenu(Context context, ActionPopup.OnActionClickListener listener) {
        // Same construction as create, with the three member actions; types 5 to 7 keep these
        // items apart from the first menu's 1 to 4.
        return new ActionPopup(context, Arrays.asList(
                new ActionPopupItem(TYPE_REMOVE_MEMBER, context.getString(R.string.pick_biz_remove_team_member)),
                new ActionPopupItem(TYPE_MUTE_MEMBER, "禁言成员"),
                new ActionPopupItem(TYPE_ADD_MEMBER, "添加成员")
        ), listener);
    }
}
