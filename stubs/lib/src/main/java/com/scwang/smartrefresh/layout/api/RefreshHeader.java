// Stand-in for the pull-to-refresh library's header interface (its 1.x release is served by no
// registry): the callbacks a refresh layout gives the header it shows above its content.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.constant.RefreshState;

public interface RefreshHeader {
    /** The header is pulled (percent of its height, may pass 1) or springs back. */
    void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight);

    /** The refresh starts: the header's running animation begins. */
    void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight);

    /** The refresh ended; returns how many milliseconds the header still wants to stay shown. */
    int onFinish(RefreshLayout refreshLayout, boolean success);

    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);
}
