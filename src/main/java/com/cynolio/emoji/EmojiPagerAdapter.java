/*
 * Serves EmojiPage objects to a ViewPager, using each page itself as the item key and its cached
 * view as the displayed view.
 */
package com.cynolio.emoji;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class EmojiPagerAdapter extends PagerAdapter {
    
    private List<EmojiPage> pages;
    
    public EmojiPagerAdapter(List<EmojiPage> pages) {
        this.pages = pages;
    }
    
    @Override
    public int getCount() {
        return pages.size();
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pages.get(position).obtainView(container, position);
        // A cached page view may still be attached from an earlier instantiation, so it is added
        // only when it has no parent.
        if (view.getParent() == null) {
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return pages.get(position);
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view is detached; the page keeps it, so a later instantiateItem reuses it.
        container.removeView(((EmojiPage) object).getView());
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object) {
        EmojiPage page = (EmojiPage) object;
        return page != null && view == page.getView();
    }
}
