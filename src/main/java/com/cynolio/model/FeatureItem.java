/*
 * An immutable entry of a feature list, holding an id and two resource ids, where 0 means no icon
 * or no name.
 */
package com.cynolio.model;

/**
 * 功能列表的一项：编号、图标和名字（资源 id，0 表示没有）
 */
public class FeatureItem {

    public final int id;
    public final int iconRes;
    public final int nameRes;

    public FeatureItem(int id, int iconRes, int nameRes) {
        this.id = id;
        this.iconRes = iconRes;
        this.nameRes = nameRes;
    }
}
