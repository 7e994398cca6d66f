/*
 * Shows an avatar. With an image URL the image loader fills the view; without one, onDraw paints a
 * coloured circle with a centred letter. setAvatar derives the letter and colour index from the
 * nick through NameIndexer. onLayout caches the diameter that onDraw uses to size and place the
 * circle.
 */
package com.cynolio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.cynolio.ImageLoader;
import com.cynolio.R;
import com.cynolio.base.search.NameIndexer;

/**
 * A circular ImageView background of the character;
 */
public class CharacterImageView extends AppCompatImageView {
    /**
     * Index 0 is the fallback colour for nicks without an index letter. Indices 1 to 26 line up
     * with color_a to color_z, matching letter - 'A' + 1 in setAvatar.
     */
    private static final int[] AVATAR_COLORS = new int[]{
            R.color.color_1, R.color.color_a, R.color.color_b, R.color.color_c, R.color.color_d,
            R.color.color_e, R.color.color_f, R.color.color_g, R.color.color_h, R.color.color_i,
            R.color.color_j, R.color.color_k, R.color.color_l, R.color.color_m, R.color.color_n,
            R.color.color_o, R.color.color_p, R.color.color_q, R.color.color_r, R.color.color_s,
            R.color.color_t, R.color.color_u, R.color.color_v, R.color.color_w, R.color.color_x,
            R.color.color_y, R.color.color_z};

    /**
     * A colour resource id, resolved when the attributes are read.
     */
    private int defaultColor = R.color.white;

    /**
     * Padding is captured once at construction. Only paddingLeft is used, to shrink the circle's
     * radius.
     */
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;

    private Paint textPaint;
    private Paint bgPaint;

    private int textColor;
    private int textSize;
    private String text;//the text to show
    private int measuredWidth;
    private int measuredHeight;
    private int diameter;
    private boolean circular;

    private int colorIndex;
    private String imageUrl;

    public CharacterImageView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public CharacterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public CharacterImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CharacterImageView);
        // Styleable indexes: 0 is the text colour, 1 the text size (default sp_size_22) and 2 the
        // circular flag.
        textColor = a.getColor(0, getResources().getColor(defaultColor));
        textSize = a.getDimensionPixelSize(1, getResources().getDimensionPixelSize(R.dimen.sp_size_22));
        circular = a.getBoolean(2, false);

        paddingLeft = getPaddingLeft();
        paddingTop = getPaddingTop();
        paddingRight = getPaddingRight();
        paddingBottom = getPaddingBottom();

        a.recycle();

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(textColor);

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
    }

    private int getBgColor() {
        return getResources().getColor(AVATAR_COLORS[colorIndex]);

    }

    public void setAvatar(String nick, String imageUrl) {
        this.imageUrl = imageUrl;

        String index = NameIndexer.getIndexLetter(nick);
        if (index == null) {
            colorIndex = 0;
            text = firstLetter(nick);
        } else {
            // For example, index "C" gives 'C' - 'A' + 1 = 3, which is color_c.
            colorIndex = index.charAt(0) - 'A' + 1;
            text = index;
        }

        // With a URL the loader supplies the picture; otherwise invalidate triggers onDraw to
        // paint the letter.
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.loadAvatar(this, imageUrl);
        } else {
            invalidate();
        }
    }

    private String firstLetter(String text) {
        if (TextUtils.isEmpty(text))
            return "*";
        // Returns the first UTF-16 char; a null or empty nick yields "*".
        return text.substring(0, 1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();

        // The smaller side sets the circle, which is drawn at (diameter / 2, diameter / 2), the
        // centre of the top-left square.
        diameter = Math.min(measuredWidth, measuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The letter is drawn only when there is no URL and there is text; otherwise only super's
        // image drawing happens.
        if (TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(text)) {
            float halfDiameter = diameter / 2.0f;
            // For a 100 px side and a left padding of 8, the radius is 50 - 8 = 42.
            float radius = halfDiameter - paddingLeft;

            bgPaint.setColor(getBgColor());
            canvas.drawCircle(halfDiameter, halfDiameter, radius, bgPaint);

            canvas.save();

            Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
            // top is negative and bottom positive, so subtracting their average moves the baseline
            // down to centre the glyph box. For top -30 and bottom 8 the average is -11, so the
            // baseline is 61 for a centre of 50.
            float baseLineY = halfDiameter - (fontMetrics.bottom + fontMetrics.top) / 2;
            canvas.drawText(text, halfDiameter, baseLineY, textPaint);

            canvas.restore();
        }
    }
}
