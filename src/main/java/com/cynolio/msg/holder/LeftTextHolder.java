/*
 * Shows a received text message with its links made clickable, and routes touches on the text
 * through a GestureDetector. A double tap opens the full text, a long press posts the message to
 * the callback, and a confirmed single tap is consumed. Links are parsed by LinkSpanParser first,
 * then passed through LinkUtil.linkify. hasBodyActions returns false for this row type.
 */
package com.cynolio.msg.holder;

import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cynolio.R;
import com.cynolio.activity.FullTextMessageActivity;
import com.cynolio.common.inputfilter.LinkSpanParser;
import com.cynolio.helper.LinkUtil;
import com.cynolio.service.entity.Message2;
import com.cynolio.service.viewmodel.SessionViewModel;
import com.cynolio.widget.LinkTextView;

/**
 * 左边文本消息
 */
public class LeftTextHolder extends BaseMessageHolder {

    private LinkTextView textView;
    private GestureDetector gestureDetector;

    public LeftTextHolder(ViewGroup parent, SessionViewModel callback) {
        super(parent, R.layout.im_message_left_text_item, callback);
    }

    @Override
    public void initViews() {
        super.initViews();
        textView = findView(R.id.message_item_text_tv);
    }

    @Override
    public boolean hasBodyActions() {
        return false;
    }

    @Override
    protected void bind(Message2 message) {
        super.bind(message);
        SpannableString spannable = LinkSpanParser.parseLinks(getText());
        spannable = LinkUtil.linkify(context, spannable);
        this.textView.setText(spannable);
        // LinkMovementMethod is what makes the clickable spans respond to taps.
        this.textView.setMovementMethod(LinkMovementMethod.getInstance());
        // The long-click handler flags the view with setHasLong(true) and returns false, so the
        // long click is not consumed.
        this.textView.setOnLongClickListener(v -> handleClick(v));
        // The detector is built once per holder and reused across binds. Its callbacks read
        // getText() and message at gesture time, so they act on the message bound last.
        if(this.gestureDetector == null){
            this.gestureDetector = new GestureDetector(
                    context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    FullTextMessageActivity.start(context, getText());
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    callback.postMessageChange(LeftTextHolder.this.message);
                }

            });
        }
        // The touch listener returns whatever the detector returns for each event.
        this.textView.setOnTouchListener((v, event) -> onTouchText(v, event));

    }

    private boolean handleClick(View view){
        this.textView.setHasLong(true);
        return false;
    }

    private boolean onTouchText(View v, MotionEvent e){
        return this.gestureDetector.onTouchEvent(e);
    }

    protected String getText() {
        // Both the shown text and the full-text screen come from this method, so overriding it
        // changes both.
        return message.getContent();
    }
}
