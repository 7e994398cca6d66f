/*
 * Colours a range of text. When the text up to the highlight would not fit the view's width, it
 * cuts the front and prefixes "..." so the highlight stays visible. setHighlight applies at once
 * if the view is measured. Otherwise onSizeChanged applies it when the first real size arrives.
 */
package com.cynolio.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.cynolio.R;

public class HighLightTextView extends AppCompatTextView {
    final int maxHighlightLength = 5;

    private String text;
    private int start;
    private int end;

    public HighLightTextView(Context context) {
        super(context);
    }

    public HighLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HighLightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // oldh of 0 marks the first layout with a size; later resizes do not reapply.
        if (oldh == 0 && text != null) {
            applyHighlight();
        }
    }

    /**
     * @param text  全部字符
     * @param start 匹配字符的起始位置
     * @param end   匹配字符的结束位置
     */
    public void setHighlight(String text, int start, int end) {
        this.text = text;
        this.start = start;
        this.end = end;

        if (getMeasuredWidth() != 0) {
            applyHighlight();
        }
    }


    private void applyHighlight() {
        String ellipsis = "...";//添加省略号需要的空间

        //如果匹配字符串超出5个字节，需要计算获得当前视图可显示的字符个数
        int count = (int) getPaint().measureText(text, 0, start + Math.min(end - start, maxHighlightLength))
                + (int) getPaint().measureText(ellipsis);
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        if (count > getMeasuredWidth()) {
            int offset = findTrimOffset(ellipsis);
            String append = ellipsis + text.substring(offset);

            // Cutting removes offset chars and adds 3, so with offset 19 a start of 20 becomes 4.
            // The fields are overwritten with these shifted positions.
            start = start - offset + ellipsis.length();
            end = end - offset + ellipsis.length();
            spannable.append(append);
        } else {
            spannable.append(text);
        }

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getContext().getResources()
                .getColor(R.color.color_5F83F6));
        // The colour span covers [start, end).
        spannable.setSpan(colorSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        setText(spannable);
    }

    private int findTrimOffset(String ellipsis) {
        //首部预留省略号空间
        int ellipsisLength = (int) (getPaint().measureText(ellipsis) * 2);

        //还能显示的字符
        int left = (int) ((getMeasuredWidth() - ellipsisLength) / getTextSize());

        // 字符串总数 与 显示字符总数 的差值
        return Math.max(0, Math.min(start, start + maxHighlightLength - left));
    }
}
