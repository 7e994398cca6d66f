/*
 * Implements TitleBar on an AppCompat Toolbar that must contain views with ids left_action,
 * custom_title and right_action. The constructor fills them from TitleOptions and routes their
 * clicks to the abstract onLeftClick and onRightClick, and setTitle shortens long titles.
 */
package com.cynolio.common.ui.title;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.cynolio.common.R;

public abstract class ToolbarTitleBar implements TitleBar {

    public static final int MAX_TITLE_LENGTH = 30;
    private final Toolbar toolbar;
    private TextView titleView;
    private TextView rightView;
    private TextView leftView;

    public ToolbarTitleBar(Toolbar toolbar, TitleOptions titleOptions) {
        this.toolbar = toolbar;
        // With a null toolbar every view field stays null.
        if (this.toolbar == null) {
            return;
        }
        leftView = toolbar.findViewById(R.id.left_action);
        titleView = toolbar.findViewById(R.id.custom_title);
        rightView = toolbar.findViewById(R.id.right_action);
        if (!TextUtils.isEmpty(titleOptions.leftText)) {
            leftView.setText(titleOptions.leftText);
        }
        if (titleOptions.hideUpIndicator) {
            // Clearing the compound drawables removes any icon from the left view while keeping
            // its text.
            leftView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // Set directly, so the initial title is not shortened the way setTitle shortens it.
        titleView.setText(titleOptions.title);
        // When false the left view still shows but gets no click handler here.
        if (titleOptions.showLeftAction) {
            leftView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLeftClick();
                }
            });
        }
        // Places rightIconRes on the end side; 0 means no drawable.
        rightView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, titleOptions.rightIconRes, 0);
        rightView.setText(titleOptions.rightText);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightClick();
            }
        });
        // 0 leaves the toolbar's own background as it is.
        if (titleOptions.backgroundColor != 0) {
            toolbar.setBackgroundColor(titleOptions.backgroundColor);
        }
    }

    @Override
    public TextView getTitleView() {
        return titleView;
    }

    @Override
    public void setTitle(CharSequence title) {
        if (title == null) {
            return;
        }
        // Titles of up to 30 characters stay as they are; a 40-character title becomes its first
        // 29 characters plus three dots, 32 in all. A null title is ignored and the old one kept.
        CharSequence newTitle = title.length() > MAX_TITLE_LENGTH ?
                title.subSequence(0, MAX_TITLE_LENGTH - 1) + "..." : title;
        titleView.setText(newTitle);
    }

    @Override
    public void setRightEnabled(boolean enabled) {
        if (rightView != null) {
            rightView.setEnabled(enabled);
        }
    }

    @Override
    public TextView getRightView() {
        return rightView;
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
