/*
 * Text view that swallows the finger-up ending a long press so link handling does not fire as
 * well. The long-click handler sets the flag with setHasLong, and each new touch-down clears it.
 */
package com.cynolio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.emoji.widget.EmojiTextView;

public class LinkTextView extends EmojiTextView {
    private boolean longPressed;

    public LinkTextView(Context context) {
        super(context);
        longPressed = false;
    }

    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        longPressed = false;
    }

    public LinkTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        longPressed = false;
    }

    private boolean isLongPressed() {
        return longPressed;
    }

    private void resetLongPress() {
        longPressed = false;
    }

    public void setHasLong(boolean hasLong) {
        this.longPressed = hasLong;
    }

    // Consume the up event that ends a long press so no link click fires.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clearing on down keeps a flag left from an earlier gesture from blocking the next tap.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            resetLongPress();
        }

        // Returning true here means super never receives this up, so the click handling it would
        // run on up is skipped.
        if (event.getAction() == MotionEvent.ACTION_UP && isLongPressed()) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
