/*
 * EditText that turns a tap on an unfocused field into a click and lets an outside listener see
 * key events before the input method does. Every constructor builds the gesture detector before
 * onInitView, so subclasses can rely on it there.
 */
package com.cynolio.common.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class YXEditText extends AppCompatEditText {

    private static final String TAG = "YXEditText";


    private GestureDetector gestureDetector;

    private KeyPreImeListener keyPreImeListener;//按键的监听

    public YXEditText(Context context) {
        super(context);
        initView();
    }

    public YXEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public YXEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            // 未获得焦点时，单击也触发点击事件
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (!isFocused()) {
                    performClick();
                    return true;
                }
                return false;
            }
        });
        onInitView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector only observes the event; its result is ignored, and the normal EditText
        // touch handling still decides the return value.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        boolean isConsumed = super.onKeyPreIme(keyCode, event);
        if (keyPreImeListener != null) {
            // The listener is called even when the superclass already consumed the key, and either
            // side returning true consumes it.
            isConsumed |= keyPreImeListener.onPreImeKey(keyCode, event);
        }
        return isConsumed;
    }

    public void setKeyPreImeListener(KeyPreImeListener keyPreImeListener) {
        this.keyPreImeListener = keyPreImeListener;
    }

    /**
     * Hook for subclasses, called once at the end of construction.
     */
    protected void onInitView() {
    }


    public interface KeyPreImeListener {
        boolean onPreImeKey(int keyCode, KeyEvent event);
    }

}
