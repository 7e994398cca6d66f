/*
 * Touch listener for TextViews that sends clicks to the ClickableSpan under the finger and
 * supports a long press on it. On ACTION_DOWN over a span it selects the span's text and posts a
 * LongPressRunnable after the system long-press timeout. On ACTION_UP it cancels that pending task
 * and clicks the span only if the long press has not fired. One lazily created instance holds
 * longPressTask and longClickTriggered for every view it is attached to.
 */
package com.cynolio.common.inputfilter;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

public class LinkTouchListener implements View.OnTouchListener {

    private LongPressRunnable longPressTask;
    private static LinkTouchListener instance;

    /**
     * Set by the long-press task and reset on the next ACTION_DOWN over a span; it keeps the
     * release after a long press from also clicking.
     */
    private boolean longClickTriggered;

    public static LinkTouchListener getInstance() {
        if (instance == null) {
            instance = new LinkTouchListener();
        }
        return instance;
    }

    @Override
    public boolean onTouch(View widget, MotionEvent event) {
        if (!(widget instanceof TextView)) {
            return false;
        }

        TextView textView = (TextView) widget;
        Spannable buffer = Spannable.Factory.getInstance().newSpannable(textView.getText());
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Touch coordinates become layout coordinates by removing padding and adding scroll,
            // so off is the character offset under the finger.
            x -= textView.getTotalPaddingLeft();
            y -= textView.getTotalPaddingTop();

            x += textView.getScrollX();
            y += textView.getScrollY();

            Layout layout = textView.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // An empty range at off returns the spans covering that offset; the first one is used.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            // Find a ClickableSpan that lies under the touched area
            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    cancelLongPress(widget);
                    if (!longClickTriggered) {
                        // Click event. The release is over one span. Trigger the span
                        link[0].onClick(textView);
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    longClickTriggered = false;
                    // Select the touched span and start waiting for a long press
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));
                    scheduleLongPress(widget, 0);
                }
                // The event is consumed whenever it lands on a span.
                return true;
            } else {
                // A touch away from any span cancels a pending long press.
                cancelLongPress(widget);
                Selection.removeSelection(buffer);
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            cancelLongPress(widget);
        }
        // Returning false lets the TextView handle other events itself.
        return false;
    }

    private void cancelLongPress(View widget) {
        if (longPressTask != null) {
            widget.removeCallbacks(longPressTask);
            longPressTask = null;
        }
    }

    private void scheduleLongPress(View widget, int offsetMillis) {
        // Views that are not long-clickable get no long press; their span only receives the click
        // on release.
        if (!widget.isLongClickable()) {
            return;
        }
        // A task that is already pending is reused rather than replaced.
        if (longPressTask == null) {
            longPressTask = new LongPressRunnable(widget);
        }
        widget.postDelayed(longPressTask,
                ViewConfiguration.getLongPressTimeout() - offsetMillis);
    }


    private final class LongPressRunnable implements Runnable {

        private View view;

        public LongPressRunnable(View view) {
            this.view = view;
        }

        @Override
        public void run() {
            // The flag is set after performLongClick so that the following ACTION_UP skips the
            // span click.
            view.performLongClick();
            longClickTriggered = true;
        }
    }

}
