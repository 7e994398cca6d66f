/*
 * A SearchView that is kept expanded, restyles its input field from custom XML attributes and
 * turns a tap on the field into a click on the built-in search button. Each constructor calls
 * init, which removes the edit frame background, expands the view, wires the touch and click
 * listeners, and applies text size, colors, icon and hint. While attached to an AppCompatActivity,
 * the view observes that activity's lifecycle and drops focus on pause. searchSrcText, found once
 * in init, is the field that the other methods work on.
 */
package com.cynolio.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.cynolio.common.R;
import com.cynolio.common.inputfilter.WidthLengthFilter;

/**
 * 自定义的 SearchView
 *
 */

@SuppressLint("RestrictedApi")
public class CommonSearchView extends SearchView implements GenericLifecycleObserver {

    private TextView searchSrcText;

    public CommonSearchView(Context context) {
        super(context);
        init(context, null);
    }

    public CommonSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CommonSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View searchPlate = findViewById(R.id.search_edit_frame);
        searchPlate.setBackground(null);
        searchSrcText = (TextView) findViewById(R.id.search_src_text);
        // Puts the view into its expanded state at construction, so the text field shows without
        // the user first tapping a search icon.
        onActionViewExpanded();
        searchSrcText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the release of a touch counts: ACTION_UP calls this SearchView's
                // performClick, which runs the click listener below and so submitSearch.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                // Returning false leaves the event to the text field, so its own focus and cursor
                // handling still happen.
                return false;
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSearch();
            }
        });


        // 解析自定义属性的值
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonSearchView);
        // Null when the attribute is absent; the icon view then gets no drawable.
        Drawable icon = a.getDrawable(R.styleable.CommonSearchView_custom_search_icon);
        // When an attribute is missing, the defaults are the 14sp dimension resource, black, and
        // the aaaaaa color resource for the hint.
        int textSize = a.getDimensionPixelSize(R.styleable.CommonSearchView_custom_text_size,
                getResources().getDimensionPixelSize(R.dimen.sp_size_14));
        int textColor = a.getColor(R.styleable.CommonSearchView_custom_text_color, getResources().getColor(R.color.black));
        int textHintColor = a.getColor(R.styleable.CommonSearchView_custom_text_color_hint, getResources().getColor(R.color.color_aaaaaa));
        // The size is already in pixels, so it is set with COMPLEX_UNIT_PX to avoid scaling it a
        // second time.
        searchSrcText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        searchSrcText.setTextColor(textColor);
        searchSrcText.setHintTextColor(textHintColor);
        a.recycle();

        ImageView icSearch = (ImageView) findViewById(R.id.custom_search);
        icSearch.setImageDrawable(icon);

        // Copies whatever query hint the SearchView holds at this point directly onto the field.
        searchSrcText.setHint(getQueryHint());
    }

    /**
     * Submits by clicking the built-in search button, so the search goes through whatever handling
     * the SearchView attaches to that button.
     */
    public final void submitSearch() {
        View button = findViewById(R.id.search_button);
        button.performClick();
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // A downward or forward request is reported as handled (true) without moving focus unless
        // the field is already focused. Other directions, and these directions when the field is
        // focused, go to the superclass.
        if (direction == FOCUS_DOWN || direction == FOCUS_FORWARD) {
            // 输入框未获焦时忽略向下/向前的焦点请求
            if (!searchSrcText.isFocused()) {
                return true;
            }
        }
        return super.requestFocus(direction, previouslyFocusedRect);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers only when the context is an AppCompatActivity itself. onDetachedFromWindow
        // removes the observer under the same test, so add and remove stay paired.
        if (getContext() != null && getContext() instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) getContext();
            activity.getLifecycle().addObserver(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (getContext() != null && getContext() instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) getContext();
            activity.getLifecycle().removeObserver(this);
        }
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_PAUSE) {
            clearFocus();
        }
    }

    /**
     * Does nothing, so no caller can change the iconified state through this method.
     */
    @Override
    public void setIconified(boolean iconify) {
    }

    /**
     * Empties the text first, then clicks the built-in close button so the SearchView runs its own
     * clear handling.
     */
    public void clearSearch() {
        searchSrcText.setText("");
        View resetView = findViewById(R.id.search_close_btn);
        resetView.performClick();
    }

    public void setCustomFocusable(boolean focusable) {
        searchSrcText.setFocusable(focusable);
    }

    /**
     * Replaces any existing input filters with a single WidthLengthFilter of the given limit.
     */
    public void setMaxChineseLength(int maxLength) {
        if (searchSrcText != null) {
            searchSrcText.setFilters(new InputFilter[]{new WidthLengthFilter(maxLength)});
        }
    }
}
