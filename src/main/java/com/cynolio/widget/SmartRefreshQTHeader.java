/*
 * A pull-to-refresh header that shows a Lottie animation. While the user drags, the first half of
 * the animation follows the drag percentage. When refresh starts, it jumps to the midpoint and
 * plays on. The `refreshing` flag links these stages: drag updates are ignored between
 * `onStartAnimator` and `onFinish`. Returning to the `None` state cancels the animation.
 */
package com.cynolio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.cynolio.R;
import com.cynolio.base.util.Logger;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.internal.InternalAbstract;

public class SmartRefreshQTHeader extends InternalAbstract implements RefreshHeader {

    private LottieAnimationView loadingView;
    //标识正处在刷新状态
    private boolean refreshing = false;

    public SmartRefreshQTHeader(Context context) {
        this(context, null);
    }

    public SmartRefreshQTHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshQTHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated without attaching, then added explicitly, so the layout's root params are
        // resolved against this header.
        View root = LayoutInflater.from(context).inflate(R.layout.smart_refresh_header, this, false);
        loadingView = root.findViewById(R.id.loading);
        addView(root);
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        // During refresh the animation is playing by itself, and drag callbacks would otherwise
        // overwrite its progress.
        if (refreshing) return;

        if (percent < 0) return;

        Logger.info("SmartRefreshQQ", "percent = " + percent + " offset = " + offset + " height = " + height + " maxDragHeight = " + maxDragHeight);
        // Example: a percent of 0.6 gives progress 0.3, and any percent of 1 or more is capped at
        // 0.5.
        float loadingPercent = percent >= 1f ? 0.5f : percent * 0.5f;
        loadingView.setProgress(loadingPercent);
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        refreshing = true;
        // `resumeAnimation` continues playing from this midpoint.
        loadingView.setProgress(0.5f);
        loadingView.resumeAnimation();
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        refreshing = false;
        return 0;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // Only `None` is handled; every other state leaves the animation alone.
        switch (newState) {
            case None:
                loadingView.cancelAnimation();
                break;
        }
    }
}
