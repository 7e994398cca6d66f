/*
 * Draws ten bars whose heights follow the recorder's amplitude, refreshed every FRAME_DELAY ms.
 * After recordDuration it switches to a one-digit-per-second text countdown. start posts the first
 * level update and the stop timer. stopRunnable swaps the level updates for countdown ticks, and
 * stop resets the state, clears the bars and cancels all three runnables. Every runnable is posted
 * to this view, so they all run on the UI thread and share fields without locking.
 * setAudioRecorder must come before start.
 */
package com.cynolio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Nullable;

import com.cynolio.R;
import com.cynolio.media.audio.AudioRecorder;

import java.util.ArrayList;
import java.util.List;

public class AudioRecordView extends View {
    private final int BAR_COUNT = 10;

    public static final int SHORT_BAR_WIDTH = 25;
    public static final int MAX_AMPLITUDE = 20000;

    public static final int FRAME_DELAY = 48; // 48ms per frame
    public static final int TICK_DELAY = 1 * 1000; // 1 second

    public static final int STATE_BARS = 0;
    public static final int STATE_COUNTDOWN = 1;

    /////////////////////////////
    private int state = STATE_BARS;

    private int barColor;
    private int barWidth;
    private int barGap;

    private int viewWidth;
    private int viewHeight;

    /**
     * Value drawn in countdown mode. start resets it to 10.
     */
    private int countdown = 10;

    /**
     * Milliseconds of bar animation, 110 s, before stopRunnable switches to the countdown.
     */
    private int recordDuration = 110000;

    private Paint paint = new Paint();

    private List<BarItem> bars;

    private RectF rect;

    /**
     * Half the width of one digit at the 24sp text size, measured once. Subtracting it from the
     * centre x centres a single digit.
     */
    private float textHalfWidth;

    private AudioRecorder recorder;

    /**
     * x is the bar's left edge. width is not the drawn width (barWidth is); onDraw uses it as a
     * base height added to the amplitude height.
     */
    private final class BarItem {
        int x;
        int width;
        public int height;

        public BarItem(int x, int width) {
            this.x = x;
            this.width = width;
        }
    }

    public void setAudioRecorder(AudioRecorder recorder) {
        this.recorder = recorder;
    }

    public AudioRecordView(Context context) {
        super(context);
        init(context, null);
    }

    public AudioRecordView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AudioRecordView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AudioRecordView);

        // Attributes are read by styleable index: 0 is the colour, 3 the bar width and 1 the gap.
        // The defaults are white, dp_size_3 and dp_size_9.
        barColor = typedArray.getColor(0, context.getResources().getColor(R.color.white));
        barWidth = typedArray.getDimensionPixelSize(3, getResources().getDimensionPixelSize(R.dimen.dp_size_3));
        barGap = typedArray.getDimensionPixelSize(1, getResources().getDimensionPixelSize(R.dimen.dp_size_9));

        typedArray.recycle();

        bars = new ArrayList<>();
        paint.setAntiAlias(true);
        paint.setColor(barColor);
        int sp24 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, getResources().getDisplayMetrics());
        paint.setTextSize(sp24);
        paint.setStyle(Paint.Style.FILL);

        rect = new RectF();

        String idString = "8";
        textHalfWidth = paint.measureText(idString) / 2;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // items are view space based
        viewWidth = w;
        // Cached for levelRunnable, which scales amplitude to viewHeight - 50, and for the
        // centring in onDraw.
        viewHeight = h;
    }

    public void start() {
        state = STATE_BARS;
        countdown = 10;
        // The first level tick runs at once; the stop timer fires recordDuration later unless stop
        // cancels it.
        scheduleLevelUpdate(0);
        postDelayed(stopRunnable, recordDuration);
    }

    private void createBars() {
        // Bars sit at i * (barWidth + barGap). With widths of 3 and gaps of 9 that is x = 0, 12,
        // ..., 108. Even bars get a base height of 25 and odd bars 50.
        int interval = barWidth + barGap;
        for (int i = 0; i < BAR_COUNT; i++) {
            if (i % 2 == 0) {
                bars.add(new BarItem(i * interval, SHORT_BAR_WIDTH));
            } else {
                bars.add(new BarItem(i * interval, 50));
            }
        }
    }

    Runnable levelRunnable = new Runnable() {
        @Override
        public void run() {
            // Bars are built lazily on the first tick, after layout, and rebuilt after stop or the
            // countdown clears them.
            if (bars.size() == 0) {
                createBars();
            }
            // With integer math and a view height of 150, 20000 / 100 * 2 = 400, so a maximum
            // amplitude of 20000 becomes 50.
            int divisor = MAX_AMPLITUDE / (viewHeight - 50) * 2;
            int amplitude = Math.min(recorder.getAmplitude(), MAX_AMPLITUDE) / divisor;
            // The factor is i / 5 + 1 on the left half and (9 - i) / 5 + 1 on the right, rising
            // from 1.0 to 1.8 and back. Amplitude 50 gives 50, 60, 70, 80, 90, 90, 80, 70, 60, 50.
            for (int i = 0; i < BAR_COUNT; i++) {
                if (i < BAR_COUNT / 2) {
                    bars.get(i).height = (int) (amplitude * ((i * 1.0 / (BAR_COUNT / 2)) + 1));
                } else {
                    bars.get(i).height = (int) (amplitude * (((BAR_COUNT - i - 1) * 1.0 / (BAR_COUNT / 2)) + 1));
                }
            }
            // Rescheduling comes before invalidate, so updates continue until removeCallbacks in
            // stop or stopRunnable.
            scheduleLevelUpdate(FRAME_DELAY);
            invalidate();
        }
    };

    private void scheduleCountdown(long delay) {
        postDelayed(countdownRunnable, delay);
    }

    private void scheduleLevelUpdate(long delay) {
        postDelayed(levelRunnable, delay);
    }

    Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            // The state changes and level updates stop before the first tick, so onDraw no longer
            // draws bars.
            state = STATE_COUNTDOWN;
            removeCallbacks(levelRunnable);
            scheduleCountdown(0);
        }
    };

    public void stop() {
        state = STATE_BARS;
        bars.clear();
        removeCallbacks(levelRunnable);
        removeCallbacks(stopRunnable);
        removeCallbacks(countdownRunnable);
    }

    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // invalidate only requests a redraw, and the decrement below runs first, so the first
            // number shown is 9. At 0 the clamp holds it at 0 while ticks keep redrawing "0" each
            // second until stop.
            if (countdown >= 0) {
                scheduleCountdown(TICK_DELAY);
                invalidate();
            }

            countdown--;
            if (countdown < 0) {
                countdown = 0;
            }
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);

        if (state == STATE_BARS) {
            for (BarItem it : bars) {
                // Bar height is the base height plus the amplitude height, capped at the view
                // height and centred vertically. The corner radius of barWidth / 2 rounds the
                // ends.
                int barHeight = it.width + it.height;
                if (barHeight > viewHeight)
                    barHeight = viewHeight;
                rect.set(it.x, (viewHeight - barHeight) / 2, it.x + barWidth, (viewHeight + barHeight) / 2);
                canvas.drawRoundRect(rect, barWidth / 2, barWidth / 2, paint);
            }
        } else {
            // Clearing here makes the next start's first level tick rebuild the bars.
            bars.clear();
            canvas.drawText("" + countdown, viewWidth / 2 - textHalfWidth, viewHeight / 2, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels all pending runnables so none run after the view leaves the window.
        stop();
    }
}
