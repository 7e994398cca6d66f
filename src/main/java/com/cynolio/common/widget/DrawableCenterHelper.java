/*
 * Centres a TextView's left or right icon together with its text by shifting the canvas before
 * drawing. The left icon wins when both are set, and with neither the canvas is not moved.
 */
package com.cynolio.common.widget;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * 把 TextView 的左（或右）图标和文字作为一个整体水平居中：绘制前平移画布。
 * 需要 TextView 的文字靠左（或靠右）排，平移量才正好。
 */
public class DrawableCenterHelper {

    public static void drawCenter(TextView view, Canvas canvas) {
        Drawable[] drawables = view.getCompoundDrawables();
        Drawable drawable = drawables[0] != null ? drawables[0] : drawables[2];
        if (drawable == null) {
            return;
        }
        float textWidth = view.getPaint().measureText(view.getText().toString());
        float bodyWidth = textWidth + drawable.getIntrinsicWidth() + view.getCompoundDrawablePadding();
        // Example: width 300, paddings of 10 each, text 100, icon 24 and drawable padding 8 give a
        // body of 132 and space of 148, so the shift is 74 px (or -74 for a right icon).
        float space = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight() - bodyWidth;
        // 左图标时内容靠左，向右移一半空白；右图标时内容靠右，向左移
        canvas.translate((drawables[0] != null ? space : -space) / 2, 0);
    }
}
