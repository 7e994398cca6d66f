/*
 * A framework Toolbar that replaces the built-in title and navigation button with two TextViews of
 * its own: a centered 18sp title and a 14sp navigation label that can carry a left icon. The
 * overridden setters blank the superclass's own title or navigation icon and store the value in a
 * field. They copy the value to the matching TextView when that view exists. init builds both
 * views from those fields, so values stored earlier are applied then. A SearchView child found
 * after inflation hides both views while search is open.
 */
package com.cynolio.common.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.widget.SearchView;

import com.cynolio.base.util.ScreenUtils;
import com.cynolio.common.R;

/**
 * 自定义 Toolbar
 */

public class CustomToolbar extends Toolbar {

    private TextView titleView;
    private TextView navigationView;

    /**
     * These fields have no initializers, so anything the overridden setters store while the
     * superclass constructor runs is still present when init reads them.
     */
    private CharSequence title;
    private CharSequence navigationContentDescription;
    private Drawable navigationIcon;

    private int titleColor;
    private int titleAppearance;
    private View.OnClickListener navigationClickListener;

    public CustomToolbar(Context context) {
        super(context);
        init(context, null);
    }

    public CustomToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(final Context context, AttributeSet attrs) {
        initTitle(context);
        initNavigation(context);
    }

    private void initNavigation(final Context context) {
        // A view with this id from an earlier call is removed first, so rebuilding does not leave
        // two navigation views.
        View view = findViewById(R.id.toolbar_navigation_id);
        if (view != null) {
            removeView(view);
        }
        navigationView = new TextView(context);
        navigationView.setId(R.id.toolbar_navigation_id);
        navigationView.setText(navigationContentDescription);
        // 0 means no color was stored, which leaves the TextView's default color.
        if (titleColor != 0) {
            navigationView.setTextColor(titleColor);
        }
        navigationView.setPadding(ScreenUtils.dp(16), 0, ScreenUtils.dp(16), 0);
        navigationView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        navigationView.setCompoundDrawablesWithIntrinsicBounds(navigationIcon, null, null, null);

        // Hidden when there is neither an icon nor text, so an empty label takes no space.
        if (navigationIcon == null && TextUtils.isEmpty(navigationContentDescription)) {
            navigationView.setVisibility(View.GONE);
        } else {
            navigationView.setVisibility(View.VISIBLE);
        }

        LayoutParams lp = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(navigationView, lp); //添加到toolbar
        // The default action goes back when the context is an Activity. A listener already stored
        // by setNavigationOnClickListener replaces it just below.
        navigationView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof Activity) {
                    Activity act = (Activity) context;
                    act.onBackPressed();
                }
            }
        });

        if (navigationClickListener != null) {
            navigationView.setOnClickListener(navigationClickListener);
        }
    }

    private void initTitle(final Context context) {
        View view = findViewById(R.id.toolbar_center_title_id);
        if (view != null) {
            removeView(view);
        }

        titleView = new TextView(context);
        titleView.setId(R.id.toolbar_center_title_id);
        // Goes through the overridden setTitle, so the stored title is truncated and applied to
        // titleView, which exists from the line above.
        setTitle(title);
        if (titleColor != 0) {
            titleView.setTextColor(titleColor);
        }
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        LayoutParams lp = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        addView(titleView, lp);
    }

    @Override
    public void setTitle(CharSequence title) {
        // The superclass title stays empty, so only the centered titleView shows text.
        super.setTitle("");
        this.title = title;
        // A null title is stored but leaves the previous text on screen. A title longer than 16
        // characters keeps its first 15 plus "...": 20 characters become 18, while exactly 16
        // characters are shown whole.
        if (titleView != null && title != null) {
            CharSequence city_title = title;
            if (title.length() > 16) {
                city_title = title.subSequence(0, 15) + "...";
            }
            titleView.setText(city_title);
        }
    }

    @Override
    public CharSequence getTitle() {
        // Returns the full stored title, not the truncated text on screen.
        return title;
    }

    @Override
    public void setNavigationIcon(@Nullable Drawable icon) {
        // Clears the superclass's own navigation icon; the icon is drawn on the left of
        // navigationView instead.
        super.setNavigationIcon(null);
        this.navigationIcon = icon;
        if (this.navigationView != null) {
            navigationView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        }
    }

    @Override
    public void setNavigationContentDescription(@Nullable CharSequence description) {
        this.navigationContentDescription = description;
        if (this.navigationView != null) {
            navigationView.setText(description);
        }
    }

    @Override
    public void setTitleTextColor(int color) {
        super.setTitleTextColor(color);
        this.titleColor = color;
        if (titleView != null) {
            titleView.setTextColor(titleColor);
        }
    }

    @Override
    public void setTitleTextAppearance(Context context, @StyleRes int resId) {
        super.setTitleTextAppearance(context, resId);
        titleAppearance = resId;
        if (this.titleView != null) {
            titleView.setTextAppearance(context, titleAppearance);
        }
    }

    @Override
    public void setNavigationOnClickListener(OnClickListener listener) {
        // The listener is handed to the superclass and stored for a navigationView built later. It
        // is also set on the current one, found by id, where it replaces the go-back default.
        super.setNavigationOnClickListener(listener);
        this.navigationClickListener = listener;
        View view = findViewById(R.id.toolbar_navigation_id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * Replaces any close or search-click listener the SearchView had. Returning false from onClose
     * lets the SearchView carry on with its normal close.
     */
    public void bindSearchView(SearchView view) {
        view.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                titleView.setVisibility(VISIBLE);
                navigationView.setVisibility(VISIBLE);
                return false;
            }
        });
        view.setOnSearchClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                titleView.setVisibility(GONE);
                navigationView.setVisibility(GONE);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // super.onMeasure runs first to supply the height; the width is then forced to the full
        // screen width, whatever the parent allows.
        int width = ScreenUtils.screenWidth(getContext());
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(),MeasureSpec.EXACTLY);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first SearchView among the direct children is bound.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof SearchView) {
                SearchView searchView = (SearchView) view;
                bindSearchView(searchView);
                break;
            }
        }
    }
}
