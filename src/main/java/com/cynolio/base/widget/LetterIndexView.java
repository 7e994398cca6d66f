/*
 * Vertical strip of letters, each drawn in an equal slice of the height, that reports which letter
 * a finger is over. dispatchTouchEvent handles every event itself and always returns true. A down
 * event sets touching, and down and move events pass their y to handleTouchY, which maps it to an
 * index, stores it as the selection and tells the listener. Up and cancel events go to resetTouch.
 * Every event triggers a redraw, and onDraw paints the optional touch drawable at the finger's y,
 * then each letter, using the touch colour for the selected one. The width is fixed to the text
 * size plus the horizontal padding.
 */
package com.cynolio.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.cynolio.base.R;

/**
 * 字母索引条
 */
public final class LetterIndexView extends View {

    /**
     * Owned by this instance, so applyTextStyle sets the text size that it measures and draws
     * with.
     */
    private final Paint paint = new Paint();

    /**
     * Although named in dp, the constructor applies this value as sp.
     */
    public static final int DEFAULT_TEXT_SIZE_DP = 9;
    public static final int DEFAULT_PADDING_DP = 6;

    {
        // The instance initializer runs before any constructor body, so centred, anti-aliased text
        // is in place before applyTextStyle sets the size.
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * onLetterChanged fires on every down and move event while a listener is set, even when the
     * letter is the same as before. onTouchReleased fires on up or cancel.
     */
    public interface OnTouchingLetterChangedListener {
        void onLetterChanged(String s);

        void onTouchReleased();
    }

    /**
     * Loaded from a string-array resource in the constructor; setLetters replaces the whole array.
     */
    private String[] letters = null;
    private OnTouchingLetterChangedListener listener;

    private int normalColor;
    private int touchColor;
    private Drawable touchBackground;
    private Drawable layoutBackground;

    private float textSize;
    private int padding;


    /**
     * -1 means no letter is highlighted; otherwise it holds an index into letters.
     */
    private int selectedIndex = -1;
    private boolean touching;
    /**
     * The last touched y; onDraw centres the touch background on it vertically.
     */
    private float touchY;

    public LetterIndexView(Context context) {
        this(context, null);
    }

    public LetterIndexView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LetterIndexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Captured before anything else changes it, so resetTouch can restore the background the
        // layout gave.
        layoutBackground = getBackground();
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LetterIndexView, defStyleAttr, 0);
        if (array != null) {

            normalColor = array.getColor(R.styleable.LetterIndexView_liv_textColor_normal, 0xff000000);
            touchColor = array.getColor(R.styleable.LetterIndexView_liv_textColor_touch, 0xffffffff);
            touchBackground = array.getDrawable(R.styleable.LetterIndexView_liv_background_touch);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            textSize = array.getDimensionPixelSize(R.styleable.LetterIndexView_liv_character_textSize,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_DP, dm));
            padding = array.getDimensionPixelSize(R.styleable.LetterIndexView_liv_character_padding,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_PADDING_DP, dm));

            array.recycle();
        }

        if (touchBackground != null) {
            // Bounds stay at the origin with the intrinsic size; onDraw moves the drawable by
            // translating the canvas instead.
            touchBackground.setBounds(0, 0, touchBackground.getIntrinsicWidth(), touchBackground.getIntrinsicHeight());
        }

        setLetters(R.array.letters_fun_star_at_sharp_abc);
        applyTextStyle();
    }

    private void applyTextStyle() {
        paint.setTextSize(textSize);
        // Only left and right padding are set, and vertical padding is forced to 0. onMeasure adds
        // this padding to the width.
        setPadding(padding, 0, padding, 0);
    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public void setLetters(int arrayId) {
        this.letters = getResources().getStringArray(arrayId);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                handleTouchY(event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                handleTouchY(event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resetTouch();
                break;
            default:
                break;
        }

        // Redraws after every action, including ones the switch ignores, and consumes every event
        // so the whole gesture stays with this view.
        invalidate();
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is forced to exactly the text size plus the side padding, whatever the parent
        // asked for; 27 px text with 18 px padding on each side gives 63 px. The height still
        // comes from the parent's spec.
        int spec = MeasureSpec.makeMeasureSpec(
                (int) paint.getTextSize() + getPaddingLeft() + getPaddingRight(),
                MeasureSpec.EXACTLY);
        super.onMeasure(spec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (touching && touchBackground != null) {
            // Centres the drawable horizontally and on touchY vertically; a width of 60, a 40x40
            // drawable and touchY 100 translate the canvas to (10, 80).
            float l = getWidth() / 2 - (touchBackground.getIntrinsicWidth() / 2);
            float t = touchBackground.getIntrinsicHeight() / 2;
            t = touchY - t;
            canvas.save();
            canvas.translate(l, t);
            touchBackground.draw(canvas);
            canvas.restore();
        }

        // A 540 px tall view with 27 letters gives each letter a 20 px slice.
        float singleHeight = getHeight() / (float) letters.length;//letter's height
        float width = getWidth();
        float textSize = paint.getTextSize();

        for (int i = 0; i < letters.length; i++) {
            float x = width / 2f;
            // The baseline sits one text size below the top of the slice, and x is the horizontal
            // centre because the paint aligns text to the centre; with 20 px slices and 27 px
            // text, index 3 has its baseline at y = 87.
            float y = singleHeight * i + textSize;

            if (i == selectedIndex) {
                paint.setColor(touchColor);
            } else {
                paint.setColor(normalColor);
            }
            canvas.drawText(letters[i], x, y, paint);
        }
    }


    private void handleTouchY(float y) {
        this.touchY = y;
        // Without a listener, neither the selection nor the highlight is updated; only touchY
        // changes.
        if (touching && listener != null) {
            // The index is the fraction of the height times the letter count, truncated: y = 95 in
            // a 540 px view with 27 letters gives 4.75, so index 4. The clamps keep drags above or
            // below the view on the first or last letter.
            int idx = (int) (y / getHeight() * letters.length);
            if (idx < 0) {
                idx = 0;
            }
            if (idx >= letters.length) {
                idx = letters.length - 1;
            }

            String c = letters[idx];
            this.selectedIndex = idx;
            listener.onLetterChanged(c);
        }
    }

    /**
     * Clears the highlight, puts back the background the layout gave, and tells the listener the
     * finger was lifted or the gesture was cancelled.
     */
    private void resetTouch() {
        selectedIndex = -1;
        touching = false;
        setBackground(layoutBackground);
        refreshDrawableState();
        if (listener != null) {
            listener.onTouchReleased();
        }
    }
}
