/*
 * Supplies the three main-screen pages to a ViewPager and styles the matching TabLayout tabs.
 * TabType fixes each page's position, title, icon and fragment class. getTabFragment creates a
 * page fragment by reflection on first request and caches it by position. setupTabs indexes
 * TabType by tab position, so it must run after the TabLayout holds one tab per page;
 * bindTabUnread and updateUnreadBadge then look up views inside the custom tab layout that
 * setupTabs installs.
 */
package com.cynolio.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cynolio.R;
import com.cynolio.common.fragment.BaseFragment;
import com.cynolio.service.model.BadgeCount;
import com.cynolio.friends.FriendsFragment;
import com.cynolio.friends.MeFragment;
import com.cynolio.friends.MessageListFragment;

public class MainTabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    /**
     * Lookups use TabType.values()[position], so declaration order decides which page sits at
     * which position.
     */
    public enum TabType {

        MSG(0, R.string.tab_msg, R.drawable.tab_msg_icon_selector, MessageListFragment.class),
        CONTACT(1, R.string.tab_contact, R.drawable.tab_contact_icon_selector, FriendsFragment.class),
        SETTING(2, R.string.tab_setting, R.drawable.tab_setting_icon_selector, MeFragment.class),
        ;

        public int index;

        public int titleResId;

        public int iconResId;

        /**
         * Raw Class so that newInstance() can be cast to BaseFragment; each class needs an
         * accessible no-argument constructor, or newInstance throws.
         */
        @SuppressWarnings("rawtypes")
        Class fragmentClass;

        TabType(int index, int titleResId, int iconResId,
                @SuppressWarnings("rawtypes") Class fragmentClass) {
            this.index = index;
            this.titleResId = titleResId;
            this.iconResId = iconResId;
            this.fragmentClass = fragmentClass;
        }
    }

    /**
     * Keyed by page position; holds every fragment created here, so repeated getItem calls for one
     * position return the same instance.
     */
    private SparseArray<BaseFragment> fragmentCache = new SparseArray<>();

    private Context context;

    private ViewPager viewPager;

    public MainTabPagerAdapter(Context context, androidx.fragment.app.FragmentManager fragmentManager, ViewPager viewPager) {
        super(fragmentManager);
        this.context = context;
        this.viewPager = viewPager;
    }

    // page fragment for the given position
    @Override
    public Fragment getItem(int position) {
        return getTabFragment(position);
    }

    public BaseFragment getTabFragment( int position) {
        try {
            // A cached fragment is returned as is, so each page class is instantiated at most once
            // per adapter.
            if (fragmentCache.get(position) != null) {
                return fragmentCache.get(position);
            } else {
                // A position outside 0..2 throws ArrayIndexOutOfBoundsException, which the catch
                // blocks below do not handle.
                BaseFragment fragment = (BaseFragment) TabType.values()[position].fragmentClass.newInstance();
                fragmentCache.append(position, fragment);
                return fragment;
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Reached only when reflection throws one of the two caught exceptions; the caller then
        // receives null.
        return null;
    }

    // page count
    @Override
    public int getCount() {
        // Page count follows the enum, so it is 3 with the current constants.
        return TabType.values().length;
    }

    // page title
    @Override
    public CharSequence getPageTitle(int position) {
        // Tab titles are written into each custom tab view by setupTabs, not taken from the pager.
        return null;
    }

    public void setupTabs(TabLayout tabLayout) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // 设置自定义Tab样式
            tab.setCustomView(R.layout.main_tab_layout);
            // The custom view's parent is the tab's own view; turning off clipping there lets the
            // custom view's content draw outside the tab bounds.
            ViewGroup tabMenuViewWrapper = ((ViewGroup) tab.getCustomView().getParent());
            tabMenuViewWrapper.setClipChildren(false);
            tabMenuViewWrapper.setClipToPadding(false);
            TextView mainTabItem = (TextView) tab.getCustomView().findViewById(R.id.main_tab_item);
            // Tab i takes TabType i, so a TabLayout holding more than three tabs would overflow
            // values().
            mainTabItem.setText(TabType.values()[i].titleResId);
            // The icon is placed above the text; 0 means no drawable on the other three sides.
            mainTabItem.setCompoundDrawablesWithIntrinsicBounds( 0, TabType.values()[i].iconResId, 0, 0);
            installGestureDetector(tabMenuViewWrapper, i);
        }
    }

    public void bindTabUnread(TabLayout tabLayout, int tabIndex, BadgeCount badgeCount) {
        // A null badge leaves the tab's current badge views unchanged.
        if (badgeCount == null) {
            return;
        }
        updateUnreadBadge(tabLayout, tabIndex, badgeCount.getCount(), badgeCount.getDisplayText(), badgeCount.muted);
    }

    public void updateUnreadBadge(TabLayout tabLayout, int tabIndex, int count, String countText, boolean muteText) {
        TabLayout.Tab tab = tabLayout.getTabAt(tabIndex);
        TextView unreadText = (TextView) tab.getCustomView().findViewById(R.id.unread_text);
        View unreadIcon = tab.getCustomView().findViewById(R.id.unread_icon);

        // A negative count leaves the number text untouched; count 0 hides it, and count 5 shows
        // it with countText as the label.
        if (count >= 0) {
            unreadText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            unreadText.setText(countText);
        }
        // The dot shows only when muted and count is at most 0: muted with count -1 shows it,
        // muted with count 3 hides it.
        unreadIcon.setVisibility((muteText && count <= 0) ? View.VISIBLE : View.GONE);
    }

    private void installGestureDetector(ViewGroup tabView, final int pos) {
        // The listener only claims double taps and takes no other action on them.
        GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return true;
            }
        });
        // Every touch on the tab view goes through the detector, and the detector's return value
        // decides whether the event is consumed.
        tabView.setOnTouchListener((view, event) -> onTabTouch(gestureDetector, view, event));
    }

    private static boolean onTabTouch(GestureDetector detector, View view, MotionEvent event) {
        return detector.onTouchEvent(event);
    }

}
