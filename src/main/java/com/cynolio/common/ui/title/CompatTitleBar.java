/*
 * Adapts a CompatToolbar to the TitleBar interface: the toolbar is configured from TitleOptions,
 * and its left and right clicks are routed to the subclass's onLeftClick and onRightClick.
 */
package com.cynolio.common.ui.title;

import android.view.View;
import android.widget.TextView;

public abstract class CompatTitleBar implements TitleBar {

    private final CompatToolbar toolbar;

    public CompatTitleBar(CompatToolbar toolbar, TitleOptions titleOptions) {
        this.toolbar = toolbar;
        // Setup runs before the listeners below, so the left listener set by setupWithOptions is
        // replaced and a left click goes to onLeftClick instead of the up behavior; the up arrow
        // keeps its own listener.
        this.toolbar.setupWithOptions(titleOptions);
        this.toolbar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftClick();
            }
        });
        this.toolbar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightClick();
            }
        });
    }

    @Override
    public TextView getTitleView() {
        return toolbar.getTitleTextView();
    }

    @Override
    public void setTitle(CharSequence title) {
        toolbar.setTitle(title);
    }

    @Override
    public void setRightEnabled(boolean enabled) {
        toolbar.getRightTextView().setEnabled(enabled);
    }

    @Override
    public TextView getRightView() {
        return toolbar.getRightTextView();
    }

    @Override
    public void show() {
        toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        toolbar.setVisibility(View.GONE);
    }
}
