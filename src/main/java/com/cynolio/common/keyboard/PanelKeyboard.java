/*
 * Keyboard backed by a view inside a shared container. The view is built and added on the first
 * show. After that, display and dismissal toggle the visibility of both the container and the view
 * through posted runnables.
 */
package com.cynolio.common.keyboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class PanelKeyboard extends BaseKeyboard {

    protected ViewGroup container;

    private View panelView;

    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            container.setVisibility(View.VISIBLE);
            panelView.setVisibility(View.VISIBLE);
        }
    };

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            container.setVisibility(View.GONE);
            panelView.setVisibility(View.GONE);
        }
    };

    public PanelKeyboard(ViewGroup container) {
        this.container = container;
    }

    @Override
    protected void onPrepare() {
        panelView = createView(LayoutInflater.from(container.getContext()), container);
        // Views that already carry layout params keep them; others are added to fill the
        // container.
        if (panelView.getLayoutParams() != null) {
            container.addView(panelView);
        } else {
            container.addView(panelView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup container);

    @Override
    public void onDisplay() {
        // Before the first show panelView is still null, so both display and dismissal return
        // early.
        if (!isShown()) {
            return;
        }
        // Pending runnables are cancelled so only the latest request applies; showing waits 200 ms
        // while hiding runs on the next pass of the message loop.
        container.removeCallbacks(showRunnable);
        container.removeCallbacks(hideRunnable);
        container.postDelayed(showRunnable, 200L);
    }

    @Override
    public void onDismiss() {
        if (!isShown()) {
            return;
        }
        container.removeCallbacks(showRunnable);
        container.removeCallbacks(hideRunnable);
        container.post(hideRunnable);
    }

}
