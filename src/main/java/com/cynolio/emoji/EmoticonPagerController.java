/*
 * Drives the emoticon panel's ViewPager. showTab attaches a page adapter once and jumps to page 0;
 * each page is a seven-column grid over one slice of EmojiManager's emoji. A page-change listener
 * redraws the dot indicator and reports tab 0 to the optional tab listener. Tapping a grid cell
 * passes that cell's tag string to dataSource.
 */
package com.cynolio.emoji;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * 表情面板的分页：emoji 每页 27 个加一个删除键（EmojiGridAdapter），底部圆点标出当前页；
 * 点中的表情交给 dataSource。
 */
public class EmoticonPagerController {

    /** 每页的 emoji 数，第 28 格是删除键 */
    static final int EMOJI_PER_PAGE = 27;

    private final Context context;
    private final EmoticonDataSource dataSource;
    private final ViewPager pager;
    private final LinearLayout dots;
    /**
     * Optional; it can be set at any time, since it is read on each page change.
     */
    private EmoticonTabListener tabListener;

    public EmoticonPagerController(Context context, EmoticonDataSource dataSource, ViewPager pager, LinearLayout dots) {
        this.context = context;
        this.dataSource = dataSource;
        this.pager = pager;
        this.dots = dots;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDots(position);
                if (tabListener != null) {
                    // 只有 emoji 一个标签
                    tabListener.onTabSelected(0);
                }
            }
        });
    }

    public void setTabListener(EmoticonTabListener tabListener) {
        this.tabListener = tabListener;
    }

    static int getPageCount() {
        // Rounds up: 100 emoji give (100 + 26) / 27 = 4 pages, with 19 on the last; 0 emoji give 0
        // pages and no dots.
        return (EmojiManager.getEmojiCount() + EMOJI_PER_PAGE - 1) / EMOJI_PER_PAGE;
    }

    /**
     * 显示标签 tabIndex 的第一页；emoji 标签之外没有页面
     */
    public void showTab(int tabIndex) {
        if (tabIndex != 0) {
            return;
        }
        // The adapter is created on the first showTab only; later calls reuse it and just return
        // to page 0.
        if (pager.getAdapter() == null) {
            pager.setAdapter(new EmojiAdapter());
        }
        pager.setCurrentItem(0, false);
        // setCurrentItem does not report a selection when page 0 is already current, so the dots
        // are drawn here directly.
        showDots(0);
    }

    private void showDots(int page) {
        // The indicator is rebuilt each time: one 6 dp dot per page with 3 dp on each side, and
        // the current page's dot dark.
        dots.removeAllViews();
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources().getDisplayMetrics());
        for (int i = 0; i < getPageCount(); i++) {
            View dot = new View(context);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == page ? Color.DKGRAY : Color.LTGRAY);
            dot.setBackground(shape);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = params.rightMargin = size / 2;
            dots.addView(dot, params);
        }
    }

    private class EmojiAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return getPageCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GridView grid = new GridView(context);
            // Seven columns give four rows for a page's 28 cells.
            grid.setNumColumns(7);
            // Each page starts at index page × 27, so page 2 starts at emoji 54.
            grid.setAdapter(new EmojiGridAdapter(context, position * EMOJI_PER_PAGE));
            grid.setOnItemClickListener((parent, view, index, id) -> {
                Object emoji = view.getTag();
                // Cells without a tag are ignored.
                if (emoji != null) {
                    dataSource.insertEmoticon((String) emoji);
                }
            });
            container.addView(grid, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return grid;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the grid view itself as the page key, so an identity
            // comparison is enough.
            return view == object;
        }
    }
}
