package com.cynolio.model;

import com.cynolio.R;

public class NaviItemFactory {

    /**
     * Output has the same length and order as shortcuts. A null array throws.
     */
    public static FeatureItem[] createAll(int[] shortcuts) {
        FeatureItem[] items = new FeatureItem[shortcuts.length];
        for (int i = 0; i < shortcuts.length; i++) {
            items[i] = NaviItemFactory.create(shortcuts[i]);
        }
        return items;
    }

    /**
     * Ids 1 and 3 become IconNaviItem so they can carry a badge. Ids 4 and 5 share one label and
     * have no icon (0). Unknown ids still yield an item, with neither icon nor label (0),
     * instead of failing.
     */
    public static FeatureItem create(int shortcut) {
        switch (shortcut) {

            case 1:
                return new IconNaviItem(shortcut,R.drawable.icon_feature_navi_new_friends,R.string.feature_navi_new_friends);
            //addrbooks 2
            case 2:
                return new FeatureItem(shortcut,R.drawable.icon_feature_navi_addr_books,R.string.feature_navi_addr_books);

            //team 3 icon
            case 3:
                return new IconNaviItem(shortcut,R.drawable.icon_feature_navi_teams,R.string.feature_navi_teams);

            case 4:
            case 5:

                return new FeatureItem(shortcut,0,R.string.feature_navi_create_new_talk);
            case 6:

                return new FeatureItem(shortcut,0,R.string.feature_navi_pick_team);
            case 7:
                return new FeatureItem(shortcut, R.drawable.icon_feature_navi_add_friend,R.string.add_2_friend);



            default:
                return new FeatureItem(shortcut,0,0);
        }
    }


}
