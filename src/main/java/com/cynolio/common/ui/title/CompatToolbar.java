/*
 * Builds a custom toolbar view from one inflated layout. It holds a status bar strip, a toolbar
 * row with left text, up arrow, title and right text, and a separate background view. The status
 * bar strip is sized to the system status bar height from KitKat on and hidden before it, and
 * getToolbarHeight reports the combined height. Colors and alpha go to the background view.
 * setupWithOptions applies TitleOptions in a fixed order: title, theme colors, left label and
 * click, background overrides, up visibility, right text.
 */
package com.cynolio.common.ui.title;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.cynolio.base.util.DensityUtils;
import com.cynolio.common.R;
import com.cynolio.common.helper.ActivityHelper;

public class CompatToolbar extends RelativeLayout {

    private View background;
    private TextView leftView, rightView;
    private TextView titleView;
    private CharSequence title;

    private ImageView upIndicator;
    private RelativeLayout toolbarLayout;
    private View statusBar, statusBarBackground, toolbarLayoutBackground;
    /**
     * Fallback for the up arrow and left label: calls onBackPressed only when the view's context
     * is an AppCompatActivity, otherwise does nothing.
     */
    private View.OnClickListener defaultBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getContext() instanceof AppCompatActivity) {
                ((AppCompatActivity) getContext()).onBackPressed();
            }
        }
    };
    /**
     * A listener set through setOnUpIndicatorClickListener replaces the default back action rather
     * than running alongside it.
     */
    private View.OnClickListener upClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (customUpListener != null) {
                customUpListener.onClick(v);
                return;
            }
            defaultBackListener.onClick(v);
        }
    };
    private View.OnClickListener customUpListener;

    public CompatToolbar(Context context) {
        super(context);
        init();
    }

    public CompatToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CompatToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CompatToolbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Inflates into this layout itself, so every findViewById below searches the inflated
        // children.
        inflate(getContext(), R.layout.widget_compat_toolbar, this);
        background = findViewById(R.id.compat_toolbar_bg);
        statusBarBackground = findViewById(R.id.compat_toolbar_bg_status_bar);
        toolbarLayoutBackground = findViewById(R.id.compat_toolbar_bg_toolbar_layout);
        titleView = (TextView) findViewById(R.id.compat_toolbar_title);
        // Min and max width are both set, which fixes the title width. Example: if getScreenWidth
        // returns 1080 and dp2px(150f) returns 450, the title is 630 pixels wide.
        int maxWidth = DensityUtils.getScreenWidth(getContext()) - DensityUtils.dp2px(150f);
        titleView.setMaxWidth(maxWidth);
        titleView.setMinWidth(maxWidth);
        leftView = (TextView) findViewById(R.id.compat_toolbar_left);
        rightView = (TextView) findViewById(R.id.compat_toolbar_right);
        statusBar = findViewById(R.id.compat_toolbar_status_bar);
        toolbarLayout = (RelativeLayout) findViewById(R.id.compat_toolbar_layout);
        upIndicator = (ImageView) findViewById(R.id.compat_toolbar_up_indicator);
        upIndicator.setOnClickListener(upClickListener);
        // Must follow the lookups above, since it reads statusBar and statusBarBackground.
        updateStatusBarHeight();
    }

    private void updateStatusBarHeight() {
        if (statusBar != null) {
            // API 19 is KitKat; below it both status bar views are taken out of the layout.
            if (isPreKitKat()) {
                statusBar.setVisibility(GONE);
                statusBarBackground.setVisibility(GONE);
            } else {
                int height = DensityUtils.getStatusBarHeight(getContext());
                setViewHeight(statusBar, height);
                setViewHeight(statusBarBackground, height);
            }
        }
    }

    private void setViewHeight(View v, int height) {
        ViewGroup.LayoutParams p = v.getLayoutParams();
        // Assumes the view already has layout params, which holds for views inflated into a
        // parent.
        p.height = height;
        v.setLayoutParams(p);
    }

    /**
     * 设置背景透明度
     *
     * @param alpha 透明度
     */
    public void setBackgroundAlpha(float alpha) {
        if (background != null) {
            background.setAlpha(alpha);
        }
    }

    /**
     * 设置标题透明度
     *
     * @param alpha 透明度
     */
    public void setTitleAlpha(float alpha) {
        if (getTitleTextView() != null) {
            getTitleTextView().setAlpha(alpha);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Overridden to color the background child instead of this layout, so alpha from
        // setBackgroundAlpha also applies to the color.
        getCompactBackground().setBackgroundColor(color);
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public CharSequence getTitle() {
        return this.title;
    }

    public void setLeftText(CharSequence text) {
        if (leftView != null) {
            leftView.setText(text);
            // Empty or null text hides the left label.
            leftView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        }
    }

    /**
     * Set up indicator
     *
     * @param enable whether can go back
     */
    public void setHomeAsUpIndicator(boolean enable) {
        // The arrow and the left label follow the same flag, so hiding the up indicator also hides
        // any left text.
        upIndicator.setVisibility(enable ? VISIBLE : GONE);
        leftView.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setRightText(CharSequence text) {
        if (rightView != null) {
            rightView.setText(text);
            rightView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        }
    }

    public void setOnTitleClickListener(OnClickListener onTitleClickListener) {
        if (titleView != null) {
            titleView.setOnClickListener(onTitleClickListener);
        }
    }

    private static boolean isPreKitKat() {
        return Build.VERSION.SDK_INT < 19;
    }

    public static int getToolbarHeight(Context context) {
        // Example: if action_bar_height resolves to 48 and the status bar height is 24, the result
        // is 72 on API 19 and up and 48 below.
        int toolbarHeight = (int) context.getResources().getDimension(R.dimen.action_bar_height);
        if (!isPreKitKat()) {
            toolbarHeight += DensityUtils.getStatusBarHeight(context);
        }
        return toolbarHeight;
    }

    public void setOnRightClickListener(OnClickListener onRightClickListener) {
        if (rightView != null)
            rightView.setOnClickListener(onRightClickListener);
    }

    public void setOnLeftClickListener(OnClickListener onLeftClickListener) {
        if (leftView != null)
            leftView.setOnClickListener(onLeftClickListener);
    }

    public void setTitleBackground(Drawable drawable) {
        if (titleView != null) {
            ViewCompat.setBackground(titleView, drawable);
        }
    }

    protected View getCompactBackground() {
        return background;
    }

    public TextView getLeftTextView() {
        return leftView;
    }

    public TextView getRightTextView() {
        return rightView;
    }

    public TextView getTitleTextView() {
        return titleView;
    }

    protected View getStatusBar() {
        return statusBar;
    }

    public RelativeLayout getToolbarLayout() {
        return toolbarLayout;
    }

    public View getUpIndicator() {
        return upIndicator;
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        setHomeAsUpIndicator(enabled);
    }

    public void setOnUpIndicatorClickListener(OnClickListener listener) {
        // Also affects the left label when setupWithOptions installed its wrapper, since that
        // wrapper calls upClickListener.
        this.customUpListener = listener;
    }

    public void setToolbarVisibility(int visibility) {
        // The status bar strip is not touched, so it stays visible when the toolbar row is hidden.
        getToolbarLayout().setVisibility(visibility);
        toolbarLayoutBackground.setVisibility(visibility);
    }

    public OnClickListener getUpIndicatorListener() {
        // Returns the dispatcher that picks between the custom and the default back listener, not
        // the custom listener itself.
        return upClickListener;
    }

    public void setDarkTheme(boolean dark) {
        int textColor, bgColor, upIndicatorResId;
        if (dark) {
            upIndicatorResId = R.drawable.white_back_icon;
            bgColor = ContextCompat.getColor(getContext(), R.color.color_5079AD);
            textColor = ContextCompat.getColor(getContext(), R.color.white);
        } else {
            upIndicatorResId = R.drawable.black_back_icon;
            textColor = ContextCompat.getColor(getContext(), R.color.color_5079AD);
            bgColor = ContextCompat.getColor(getContext(), R.color.white);
            // Only the light theme tints the status bar strip, and only from API 19 when
            // ActivityHelper.supportsLightStatusBar() is false; the dark branch leaves its color
            // unchanged.
            if (statusBar != null && !isPreKitKat() && !ActivityHelper.supportsLightStatusBar()) {
                statusBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black_opacity_30));
            }
        }
        // Goes through the overridden setBackgroundColor, so the color lands on the background
        // child.
        setBackgroundColor(bgColor);
        getLeftTextView().setTextColor(textColor);
        getTitleTextView().setTextColor(textColor);
        getRightTextView().setTextColor(textColor);
        upIndicator.setImageResource(upIndicatorResId);
    }

    public void setupWithOptions(TitleOptions titleOptions) {
        setTitle(titleOptions.title);
        setDarkTheme(titleOptions.darkTheme);
        // The left label is fixed here; TitleOptions.leftText is not read.
        setLeftText("返回");
        // Left clicks follow the up arrow's path, including a custom up listener set later.
        setOnLeftClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                upClickListener.onClick(v);
            }
        });
        // 0 means unset. When both are set, the color is applied second and replaces the drawable;
        // either one replaces the theme color set above.
        if (titleOptions.backgroundRes != 0) {
            getCompactBackground().setBackgroundResource(titleOptions.backgroundRes);
        }
        if (titleOptions.backgroundColor != 0) {
            getCompactBackground().setBackgroundColor(titleOptions.backgroundColor);
        }
        // Runs after setLeftText, which made the label visible, so this decides the final
        // visibility of both the arrow and the label.
        setHomeAsUpIndicator(titleOptions.showLeftAction && !titleOptions.hideUpIndicator);
        setRightText(titleOptions.rightText);
    }
}
