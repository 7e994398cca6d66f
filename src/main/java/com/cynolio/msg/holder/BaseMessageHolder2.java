/*
 * Base for chat message rows. initViews finds the time and body views, onBind forwards to bind,
 * and bind stores the message and wires click and long click on the body when hasBodyActions
 * allows it. Subclasses call super.bind first so that message is set before their own binding, and
 * they override onBodyClick to react to taps. A long click hands the message to the
 * SessionViewModel through postMessageChange.
 */
package com.cynolio.msg.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynolio.R;
import com.cynolio.common.adpter.BaseViewHolder;
import com.cynolio.service.entity.Message2;
import com.cynolio.service.viewmodel.SessionViewModel;
import com.cynolio.widget.CharacterImageView;

/**
 * 消息 holder 的基类
 */
public abstract class BaseMessageHolder2 extends BaseViewHolder<Message2> {


    protected TextView timeView;
    private View bodyView;
    protected CharacterImageView portraitView;

    /**
     * Last bound item; the click and long-click handlers read it, so it is only valid after bind.
     */
    protected Message2 message;
    protected SessionViewModel callback;

    public BaseMessageHolder2(ViewGroup root, int resId, SessionViewModel callback) {
        super(root, resId);
        this.callback = callback;
    }

    @Override
    public void initViews() {
        timeView = findView(R.id.message_item_time);
        bodyView = findView(R.id.message_item_body);
    }

    @Override
    protected void onBind(Message2 data) {
        bind(data);
    }

    protected void bind(Message2 item ) {
        this.message = item;
        // long click / click
        if ( hasBodyActions() ) {
            bodyView.setOnLongClickListener(this::onBodyLongClick);
            bodyView.setOnClickListener(this::handleClick);
        }
    }

    private boolean onBodyLongClick(View v) {
        callback.postMessageChange(message);
        // Returning true consumes the long press so a click is not also delivered.
        return true;
    }

    private void handleClick(View v) {
        onBodyClick(v);
    }

    public void onBodyClick(View v) {}

    public boolean hasBodyActions() {
        return true;
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    /**
     * Applies the same width and height to every given view; an empty list does nothing.
     */
    protected void setViewSize(int width, int height, View ...views) {
        for (View v : views) {
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            v.setLayoutParams(layoutParams);
        }
    }
}
