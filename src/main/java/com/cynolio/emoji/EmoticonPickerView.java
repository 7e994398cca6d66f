/*
 * Hosts an emoticon picker: a ViewPager with a row of tab icons in a horizontal scroll view.
 * setDataSource builds the tabs and selects the first. A tab click highlights that tab and asks an
 * EmoticonPagerController, created on the first selection, to show its content. The controller
 * reports tab changes back through onTabSelected, so the highlight follows paging. Child views are
 * looked up in onFinishInflate, so the picker must be inflated from XML before setDataSource is
 * called.
 */
package com.cynolio.emoji;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.cynolio.R;
import com.cynolio.base.util.DensityUtils;

public class EmoticonPickerView extends LinearLayout implements EmoticonTabListener {
    
    private ViewPager emojiPager;
    private LinearLayout bottomLayout;
    private int tabWidth;
    private Context context;
    private EmoticonDataSource dataSource;
    private EmoticonPagerController pagerController;
    private HorizontalScrollView tabScrollView;
    private LinearLayout tabLayout;
    /**
     * Index last reported through onTabSelected; it starts at 0, so a report of tab 0 before any
     * other is ignored.
     */
    private int selectedTab;
    private boolean initialized = false;
    /**
     * Main-thread handler used to delay the scroll that brings the selected tab into view.
     */
    private Handler handler;
    
    public EmoticonPickerView(Context context) {
        super(context);
        init(context);
    }
    
    public EmoticonPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public EmoticonPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    private void init(Context context) {
        this.context = context;
        handler = new Handler(context.getMainLooper());
        
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.im_emoji_layout, this);
        
        // Each tab is 44 dp wide, converted to pixels once here.
        tabWidth = DensityUtils.dpToPx(44.0F);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }
    
    protected void bindViews() {
        this.emojiPager = findViewById(R.id.emoji_view_pager);
        this.bottomLayout = findViewById(R.id.layout_scr_bottom);
        this.tabLayout = findViewById(R.id.emoj_tab_view);
        this.tabScrollView = findViewById(R.id.emoj_tab_view_container);
    }
    
    /**
     * The field is replaced on each call, but tabs are built and the first tab selected only on
     * the first call.
     */
    public void setDataSource(EmoticonDataSource dataSource) {
        this.dataSource = dataSource;
        if (initialized) {
            return;
        }
        setupTabs();
        initialized = true;
        selectFirstTab();
    }
    
    public void setPagerLayout(ViewGroup.LayoutParams params, int offset) {
        super.setLayoutParams(params);
        // Top padding centres the pager content in the remaining height: a height of 600 with an
        // offset of 200 gives (600 - 200) / 2 = 200 px.
        emojiPager.setPadding(0, (params.height - offset) / 2, 0, 0);
    }
    
    private void setupTabs() {
        EmoticonTabRegistry tabRegistry = EmoticonTabRegistry.getInstance();
        // Tab 0 is a fixed tab with its own selector drawable; registry tabs follow with ids from
        // 1 in registry order, and each view id is the index later passed to onTabClicked.
        ImageView tabview = createTabView(0, tabClickListener);
        tabview.setImageResource(R.drawable.im_emoji_sticker_tab_selector);
        
        int index = 1;
        for (EmoticonTab tab : tabRegistry.getTabs()) {
            tabview = createTabView(index++, tabClickListener);
            setTabIcon(tabview, tab);
        }
    }
    
    private ImageView createTabView(int index, View.OnClickListener clk) {
        ImageView tabview = new ImageView(context);
        tabview.setBackgroundResource(R.drawable.im_sticker_tab_unselect);
        tabview.setId(index);
        tabview.setScaleType(ImageView.ScaleType.FIT_XY);
        tabview.setOnClickListener(clk);
        // A height of -1 is MATCH_PARENT, so each tab fills the row height at a fixed width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tabWidth, -1);
        params.gravity = Gravity.CENTER;
        
        int padding = DensityUtils.dpToPx(3.0F);
        tabview.setPadding(padding, 0, padding, 0);
        tabLayout.addView(tabview, params);
        return tabview;
    }
    
    private void setTabIcon(ImageView tabview, EmoticonTab tab) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[] {android.R.attr.state_selected},
                                   new BitmapDrawable(context.getResources(),
                                                      tab.getSelectedIcon(context)));
        // The empty state set matches any state, so it is added after the selected state; if it
        // were added first, it would always win.
        stateListDrawable.addState(new int[] {},
                                   new BitmapDrawable(context.getResources(),
                                                      tab.getIcon(context)));
        tabview.setImageDrawable(stateListDrawable);
    }
    
    OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            EmoticonPickerView.this.onTabClicked(view.getId());
        }
    };
    
    private void onTabClicked(int index) {
        updateTabBackground(index);
        selectPage(index);
    }
    
    private void updateTabBackground(int page) {
        View _view;
        // Compares child positions with the tab index, which holds because tabs were added in
        // index order: the matching child gets the selected background and all others get the
        // unselected one.
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            _view = tabLayout.getChildAt(i);
            if (_view != null && _view instanceof ImageView) {
                ImageView btn = (ImageView) _view;
                if (i != page) {
                    btn.setBackgroundResource(R.drawable.im_sticker_tab_unselect);
                }
                else if (i == page) {
                    btn.setBackgroundResource(R.drawable.im_sticker_tab_select);
                }
            }
        }
    }
    
    private void selectPage(int tabIndex) {
        // The controller needs the data source and the bound pager and bottom layout, so it is
        // created on the first selection rather than in init.
        if (pagerController == null) {
            pagerController =
                    new EmoticonPagerController(context, dataSource, emojiPager, bottomLayout);
            pagerController.setTabListener(this);
        }
        pagerController.showTab(tabIndex);
    }
    
    private void selectFirstTab() {
        onTabClicked(0);
        setSelectedVisible(0);
    }
    
    private void setSelectedVisible(final int index) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Until the tab row has been laid out its width is 0, so the check is posted again
                // 100 ms later.
                if (tabScrollView.getChildAt(0).getWidth() == 0) {
                    handler.postDelayed(this, 100);
                }
                int scrollX = -1;
                View active = tabLayout.getChildAt(index);
                // Scrolls just far enough to show the tab's right edge: a tab ending at 500 px in
                // a 360 px view scrolls to 140. A tab already in view leaves scrollX at -1, and
                // nothing scrolls.
                if (active != null && active.getRight() > tabScrollView.getWidth()) {
                    scrollX = active.getRight() - tabScrollView.getWidth();
                }
                if (scrollX != -1) {
                    tabScrollView.smoothScrollTo(scrollX, 0);
                }
            }
        };
        handler.postDelayed(runnable, 100);
    }
    
    @Override
    public void onTabSelected(int tabIndex) {
        // The controller reports the tab its page belongs to; only the highlight is updated here,
        // since the pager already shows that tab.
        if (selectedTab == tabIndex) {
            return;
        }
        selectedTab = tabIndex;
        updateTabBackground(tabIndex);
    }
}
