/*
 * A navigation feature item that also carries a public, mutable badge count, which stays null
 * until assigned.
 */
package com.cynolio.model;

import com.cynolio.service.model.BadgeCount;

public class IconNaviItem extends FeatureItem {

    public IconNaviItem(int navi_id, int icon, int name) {
        super(navi_id, icon, name);
    }

    public BadgeCount member;
}
