/*
 * An AppBarLayout that turns raw scroll offsets into three states and reports both to one optional
 * listener. Every offset is forwarded as it arrives. The state callback fires only when the newly
 * derived state differs from the stored one.
 */
package com.cynolio.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.appbar.AppBarLayout;

/**
 * AppBarLayout 状态监听
 *
 */

public class CustomAppBarLayout extends AppBarLayout {

    public interface CollapsingStateListener {
        void onOffsetChanged(int offset);
        void onStateChanged(CollapsingState state);
    }

    public enum CollapsingState {
        EXPANDED, COLLAPSED, INTERNEDIATE
    }

    /**
     * Starts as EXPANDED, so a first offset of 0 produces no state callback.
     */
    CollapsingState state = CollapsingState.EXPANDED;
    private CollapsingStateListener collapsingStateListener;

    public CustomAppBarLayout(Context context) {
        super(context);
        initOffsetListener();
    }

    public CustomAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initOffsetListener();
    }

    private void initOffsetListener() {
        addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                if (collapsingStateListener != null) {
                    collapsingStateListener.onOffsetChanged(offset);
                }
                // With a total scroll range of 300, offset 0 gives EXPANDED, -150 gives
                // INTERNEDIATE, and -300 or beyond gives COLLAPSED. Each branch stores and
                // notifies only on a change.
                if (offset == 0) {
                    if (state.equals(CollapsingState.EXPANDED)) {
                        return;
                    }
                    state = CollapsingState.EXPANDED;
                    notifyStateChanged();
                } else if (Math.abs(offset) >= appBarLayout.getTotalScrollRange()) {
                    if (state != CollapsingState.COLLAPSED) {
                        state = CollapsingState.COLLAPSED;
                        notifyStateChanged();
                    }
                } else {
                    if (state != CollapsingState.INTERNEDIATE) {
                        state = CollapsingState.INTERNEDIATE;
                        notifyStateChanged();
                    }
                }
            }
        });
    }

    private void notifyStateChanged() {
        if (collapsingStateListener != null) {
            collapsingStateListener.onStateChanged(state);
        }
    }

    /**
     * Passing null stops both callbacks; the state is still tracked on each offset change.
     */
    public void setCollaspsingStateListener(CollapsingStateListener collaspsingStateListener) {
        this.collapsingStateListener = collaspsingStateListener;
    }
}
