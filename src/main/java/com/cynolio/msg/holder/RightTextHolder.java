/*
 * Shows the user's own text message. The content goes through LinkSpanParser and then
 * LinkUtil.linkify, and is displayed with clickable links. A gesture detector, built once per
 * holder, handles touches on the text: a double tap opens the full-text screen, a long press posts
 * the message to the view model, and a single tap is consumed. A separate long-click listener
 * flags the text view through setHasLong.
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

public class RightTextHolder extends OwnMessageHolder {


    private LinkTextView messageText;

    @Override
    protected void onBind(Message2 data) {
        bind((Message2) data);
    }

    public RightTextHolder(ViewGroup parent, SessionViewModel callback) {
        super(parent, R.layout.im_message_right_text_item, callback);
    }

    @Override
    public void initViews() {
        super.initViews();
        messageText = (LinkTextView) findView(R.id.message_item_text_tv);
    }

    @Override
    protected void bind(Message2 data) {
        super.bind(data);
        // Links are parsed first, then linkified on top of that result, and the combined spans are
        // set together.
        SpannableString stringContent = LinkSpanParser.parseLinks(getContent());
        SpannableString spannable = LinkUtil.linkify(context, stringContent);
        messageText.setText(spannable);
        messageText.setMovementMethod(LinkMovementMethod.getInstance());
        messageText.setOnLongClickListener(v -> handleClick(v));

        // Built only on the first bind and reused afterwards. Its callbacks read the holder's
        // current message when the event fires, so they follow later rebinds.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // Returning true swallows confirmed single taps.
                    return true;
                }


                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    FullTextMessageActivity.start(context, getContent());
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    callback.postMessageChange(message);
                }
            });
        }
        // The detector's return value decides whether the touch is consumed.
        messageText.setOnTouchListener((v, event) -> onTouchText(v, event));
    }

    private GestureDetector  gestureDetector;

    private boolean handleClick(View v) {
        // Returning true consumes the long click.
        messageText.setHasLong(true);
        return true;
    }

    private boolean onTouchText(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    protected String getContent() {
        return message.getContent();
    }

    @Override
    public boolean hasBodyActions(){
        return false;
    }
}
