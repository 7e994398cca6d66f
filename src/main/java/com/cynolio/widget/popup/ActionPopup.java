/*
 * Drop-down PopupWindow holding a vertical list of TextViews, one per ActionPopupItem, in list
 * order. A click dismisses the popup and then passes that item to the listener; show measures the
 * content and places it under the anchor with their right edges aligned.
 */
package com.cynolio.widget.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * 标题栏 "+" 的下拉菜单：一列文字项，点一项后关闭菜单并回调
 */
public class ActionPopup extends PopupWindow {

    public interface OnActionClickListener {
        void onActionClick(ActionPopupItem item);
    }

    public ActionPopup(Context context, List<ActionPopupItem> items, OnActionClickListener listener) {
        super(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.DKGRAY);
        // 14 dp in pixels for this screen; at density 2.0 that is 28 px, so each row gets 56 px to
        // the sides and 28 px above and below.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
        for (ActionPopupItem item : items) {
            TextView text = new TextView(context);
            text.setText(item.getTitle());
            text.setTextColor(Color.WHITE);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            text.setGravity(Gravity.CENTER_VERTICAL);
            text.setPadding(padding * 2, padding, padding * 2, padding);
            text.setOnClickListener(v -> {
                dismiss();
                // With a null listener, a click only closes the menu.
                if (listener != null) {
                    listener.onActionClick(item);
                }
            });
            list.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup takes key events such as back, which closes it.
        setFocusable(true);
        setOutsideTouchable(true);
        // 有背景时点外面才会关闭
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 显示在 anchor 下方，右边对齐
     */
    public void show(View anchor) {
        // The content has not been laid out before the first show, so it is measured without
        // limits to learn its width.
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The x offset shifts the popup left by the width difference; a 100 px anchor and a 300 px
        // menu give -200.
        showAsDropDown(anchor, anchor.getWidth() - getContentView().getMeasuredWidth(), 0);
    }
}
