/*
 * Text bar that shows a message and hides itself 2000 ms after the latest show call.
 */
package com.cynolio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 页面顶部的提示条：show 后显示一段时间自动隐藏
 */
public class TopToastView extends AppCompatTextView {

    private static final long DURATION = 2000L;

    private final Runnable hideRunnable = () -> setVisibility(View.GONE);

    public TopToastView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show(String message) {
        setText(message);
        setVisibility(View.VISIBLE);
        // 连续显示时从最后一次重新计时
        removeCallbacks(hideRunnable);
        // A show at 0 ms and another at 1500 ms leave the bar hidden at 3500 ms.
        postDelayed(hideRunnable, DURATION);
    }
}
