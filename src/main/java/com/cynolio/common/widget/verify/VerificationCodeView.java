/*
 * Builds a four-cell code entry: a row of bordered TextViews with a transparent, cursorless number
 * EditText laid over it to catch all typing. A text watcher moves each typed digit into the first
 * empty cell and then empties the EditText, so the cells alone hold the code that getInputContent
 * reads. The delete key and deleteLast clear the last filled cell, and clear empties every cell.
 * Focus requests go to the EditText so the keyboard targets it.
 */
package com.cynolio.common.widget.verify;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 验证码（数字密码）输入框：一排 4 个格子，上面盖一个透明的输入框。输入的数字依次移入格子，
 * 输入框随即清空；删除键清掉最后一格。
 */
public class VerificationCodeView extends FrameLayout {

    private static final int CELL_COUNT = 4;

    private final TextView[] cells = new TextView[CELL_COUNT];
    private final EditText editText;

    public VerificationCodeView(Context context) {
        this(context, null);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Cells are 48 dp square, with a 12 dp gap before each cell except the first.
        int cellSize = dp(48);
        for (int i = 0; i < CELL_COUNT; i++) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            cell.setTextColor(Color.BLACK);
            GradientDrawable frame = new GradientDrawable();
            frame.setStroke(dp(1), Color.GRAY);
            cell.setBackground(frame);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cellSize, cellSize);
            params.leftMargin = i == 0 ? 0 : dp(12);
            row.addView(cell, params);
            cells[i] = cell;
        }
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setBackground(null);
        editText.setTextColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        // 先于调用方的监听加上，调用方读到的已是移入格子后的内容
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // s.clear() below runs this watcher again with empty text, as do deleteLast and
                // clear; this early return ends those passes.
                if (s.length() == 0) {
                    return;
                }
                for (int i = 0; i < s.length(); i++) {
                    // Pasted or batched input is handled one character at a time: "1a23" fills
                    // three cells with 1, 2 and 3 and drops the 'a'.
                    append(s.charAt(i));
                }
                s.clear();
            }
        });
        editText.setOnKeyListener((v, keyCode, event) -> {
            // Acting only on ACTION_DOWN removes one cell per key press; the up event of the same
            // key is not handled here.
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                deleteLast();
                return true;
            }
            return false;
        });
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private int dp(int value) {
        // The float result is truncated: 1 dp at density 2.625 becomes 2 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** 数字填入第一个空格子，其它字符和填满后的输入丢弃 */
    private void append(char c) {
        if (c < '0' || c > '9') {
            return;
        }
        for (TextView cell : cells) {
            // Cells are filled left to right and cleared right to left, so the filled cells always
            // form a prefix and the first empty one is the next position. When all four are full,
            // the digit is dropped.
            if (cell.length() == 0) {
                cell.setText(String.valueOf(c));
                return;
            }
        }
    }

    public EditText getEditText() {
        return editText;
    }

    /** 已填的数字 */
    public String getInputContent() {
        StringBuilder content = new StringBuilder();
        for (TextView cell : cells) {
            content.append(cell.getText());
        }
        return content.toString();
    }

    public void deleteLast() {
        for (int i = CELL_COUNT - 1; i >= 0; i--) {
            if (cells[i].length() > 0) {
                cells[i].setText("");
                // 让调用方的监听也知道内容变了
                editText.setText("");
                return;
            }
        }
    }

    public void clear() {
        for (TextView cell : cells) {
            cell.setText("");
        }
        editText.setText("");
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return editText.requestFocus(direction, previouslyFocusedRect);
    }
}
