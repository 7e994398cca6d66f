/*
 * A horizontal row of equal-width text tabs for a ViewPager, with a filled, corner-rounded
 * indicator drawn under them that follows page scrolling. setViewPager builds one TextView tab per
 * adapter page and feeds the pager's scroll and selection events into onPageScrolled and
 * onPageSelected. tabWidth and indicatorOffset come from the view width and tab count, and
 * scrollOffset comes from the scroll position. dispatchDraw translates the canvas by
 * indicatorOffset plus scrollOffset before drawing a fixed path. Subclasses can hook onInit,
 * getTabGravity, createTabLayoutParams, addTab and updateScrollOffset.
 */
package com.cynolio.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cynolio.base.util.ScreenUtils;
import com.cynolio.common.R;

/**
 * 通用的 Indicator 策略
 *
 */

public class GLIndicatorView extends LinearLayout {

    /**
     * Computed once when the class loads; used as the gap between each tab's text and its compound
     * drawables.
     */
    public static final int indicatorPadding = ScreenUtils.dp(4);

    /** indicator 宽度 */
    protected float indicatorWidth = 45;
    /** indicator 高度 */
    protected float indicatorHeight = 10;
    /** indicator 圆角 */
    protected float indicatorRadius = 3;

    protected int indicatorColor;
    protected int tabCount;
    protected float tabWidth;
    /** indicator 移动的偏移 */
    protected float scrollOffset;
    /** indicator 在标签内居中的偏移 */
    protected float indicatorOffset;
    protected ColorStateList textColor;
    protected float textSize;

    private Path indicatorPath;
    protected Paint paint;

    protected ViewPager viewPager;

    public GLIndicatorView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public GLIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public GLIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Sizes are read as whole pixels. When an attribute is absent, the defaults are the raw
        // pixel values 45, 10 and 3 from the field initializers, and the text size falls back to
        // 14sp converted to pixels.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GLIndicatorView);
        indicatorColor = a.getColor(R.styleable.GLIndicatorView_indicator_color, getResources().getColor(R.color.white));
        textColor = a.getColorStateList(R.styleable.GLIndicatorView_text_color);
        textSize = a.getDimensionPixelSize(R.styleable.GLIndicatorView_text_size,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));

        indicatorWidth = a.getDimensionPixelSize(R.styleable.GLIndicatorView_indicator_width, (int) indicatorWidth);
        indicatorHeight = a.getDimensionPixelSize(R.styleable.GLIndicatorView_indicator_height, (int) indicatorHeight);
        indicatorRadius = a.getDimensionPixelSize(R.styleable.GLIndicatorView_indicator_radius, (int) indicatorRadius);
        a.recycle();

        setLayerType(LAYER_TYPE_SOFTWARE, null);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(indicatorColor);
        // The corner radius is fixed here, before onInit, so a subclass that changes
        // indicatorRadius in onInit does not change the drawn corners.
        paint.setPathEffect(new CornerPathEffect(indicatorRadius));
        paint.setStyle(Paint.Style.FILL);

        indicatorPath = new Path();
        // Runs before the path is built, so a subclass can set indicatorWidth or indicatorHeight
        // here. It runs from this class's constructor, before any subclass field initializers.
        onInit();
        buildIndicatorPath();
        // 自动选中当前页对应的标签
        post(new Runnable() {
            @Override
            public void run() {
                // Runs after the view's pending work; it only acts if a ViewPager was set by then.
                if (viewPager != null) {
                    onPageSelected(viewPager.getCurrentItem());
                }
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateTabWidth();
    }

    protected void updateTabWidth() {
        if (tabCount == 0) {
            return;
        }
        // Both operands are ints, so the division truncates: 1081 px over 4 tabs gives 270, and
        // with a 45 px indicator the offset is (270 - 45) / 2 = 112.5. With no tabs, the old
        // values stay.
        tabWidth = getWidth() / tabCount;
        indicatorOffset = (tabWidth - indicatorWidth) / 2;
    }

    private void buildIndicatorPath() {
        // The rectangle spans y = 0 up to -indicatorHeight. After the translate in dispatchDraw,
        // its bottom edge sits 2 px below the view's bottom.
        indicatorPath.moveTo(0F, 0F);
        indicatorPath.lineTo(indicatorWidth, 0F);
        indicatorPath.lineTo(indicatorWidth, -indicatorHeight);
        indicatorPath.lineTo(0F, -indicatorHeight);
        indicatorPath.close();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn before super.dispatchDraw, so the tabs paint over the indicator; save and restore
        // keep the translate away from the children.
        canvas.save();
        canvas.translate(indicatorOffset + scrollOffset, getHeight() + 2);
        canvas.drawPath(indicatorPath, paint);
        canvas.restore();
        super.dispatchDraw(canvas);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // 指示器移动动画
        updateScrollOffset(position, positionOffset);
        invalidate();
    }

    protected void updateScrollOffset(int position, float positionOffset) {
        // Page 1 scrolled halfway (0.5) with 270 px tabs gives 270 + 135 = 405, which puts the
        // indicator's left edge at 112.5 + 405 = 517.5.
        scrollOffset = position * tabWidth + tabWidth * positionOffset; // 计算偏移
    }

    public void setViewPager(final ViewPager vp) {
        // The pager needs its adapter before this call, because initTabs reads its count and page
        // titles.
        this.viewPager = vp;

        initTabs();

        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                GLIndicatorView.this.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                GLIndicatorView.this.onPageSelected(position);
            }
        });
        // Posted so it runs after layout, when getWidth is real. It recomputes widths, places the
        // indicator exactly on the current page and marks that tab selected.
        post(new Runnable() {
            @Override
            public void run() {
                updateTabWidth();
                onPageScrolled(vp.getCurrentItem(), 0F, 0);
                onPageSelected(vp.getCurrentItem());
            }
        });
    }

    public void onPageSelected(int position) {
        final int childCount = getChildCount();
        // Child index is taken as page index, so tabs must be the only children and in page order.
        // The selected state lets a ColorStateList text color highlight the active tab.
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view instanceof TextView) {
                ((TextView) view).setSelected(i == position);
            }
        }
    }

    /**
     * 初始化 Tabs
     */
    private void initTabs() {
        tabCount = viewPager.getAdapter().getCount(); //获取item的数量
        for (int i = 0; i < tabCount; i++) {
            addTab(i);
        }
    }

    public int getTabCount() {
        return tabCount;
    }

    protected void addTab(final int index) {
        TextView tab = new TextView(getContext());
        tab.setLayoutParams(createTabLayoutParams(index));
        tab.setPadding(ScreenUtils.dp(15), 0, ScreenUtils.dp(15), 0);
        tab.setText(viewPager.getAdapter().getPageTitle(index));
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tab.setTextColor(textColor);
        tab.setCompoundDrawablePadding(indicatorPadding);
        tab.setGravity(getTabGravity(index));
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(index);
            }
        });
        addView(tab);
    }

    public void setTabDrawables(int index, int left, int top, int right, int bottom) {
        // An index at or past the child count is ignored. The ints are drawable resource ids, with
        // 0 for no drawable on that side.
        if (index >= getChildCount()) {
            return;
        }
        View v = getChildAt(index);
        if (v instanceof TextView) {
            TextView view = (TextView) v;
            view.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        }
    }

    protected LinearLayout.LayoutParams createTabLayoutParams(int index) {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Width 0 with weight 1 makes every tab share the row equally, which matches the tabWidth
        // computed in updateTabWidth.
        lp.width = 0;
        lp.weight = 1;
        return lp;
    }

    public void setTabText(int index, String text) {
        if (index >= getChildCount()) {
            return;
        }
        View v = getChildAt(index);
        if (v instanceof TextView) {
            TextView tab = (TextView) v;
            tab.setText(text);
        }
    }

    protected void onInit() { }

    protected int getTabGravity(int pos) {
        return Gravity.CENTER;
    }
}
