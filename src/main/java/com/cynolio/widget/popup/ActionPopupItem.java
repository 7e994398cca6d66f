/*
 * Immutable pair of an int type and the title shown as one menu row.
 */
package com.cynolio.widget.popup;

/**
 * 弹出菜单的一项：类型（点击时据此分派）和文字
 */
public class ActionPopupItem {

    /**
     * In the shown menus, this is set from the ActionPopupFactory TYPE constants.
     */
    private final int type;
    private final String title;

    public ActionPopupItem(int type, String title) {
        this.type = type;
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }
}
