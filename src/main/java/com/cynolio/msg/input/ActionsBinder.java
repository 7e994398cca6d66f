/*
 * Rebuilds the action grid from a list of InputAction. Each action becomes one centered TextView
 * cell, sized to an equal share of the screen width, whose click calls onSelect.
 */
package com.cynolio.msg.input;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.cynolio.R;
import com.cynolio.msg.action.InputAction;

import java.util.List;

/**
 * 把“更多”面板的各个 InputAction 填进 actionsLayout：每格上图标下文字，点击执行该 action。
 */
class ActionsBinder {

    static void bind(View root, List<InputAction> actions) {
        GridLayout grid = root.findViewById(R.id.actionsLayout);
        // Cleared first so that binding again does not duplicate cells; a null list leaves the
        // grid empty.
        grid.removeAllViews();
        if (actions == null) {
            return;
        }
        // Math.max keeps a zero column count from dividing by zero. For example, 1080 px over 4
        // columns gives 270 px per cell, and a left padding of 20 leaves 250.
        int cellWidth = root.getResources().getDisplayMetrics().widthPixels / Math.max(1, grid.getColumnCount());
        for (InputAction action : actions) {
            TextView cell = new TextView(root.getContext());
            cell.setGravity(Gravity.CENTER);
            cell.setCompoundDrawablesWithIntrinsicBounds(0, action.getIconRes(), 0, 0);
            cell.setText(action.getTitleRes());
            cell.setOnClickListener(v -> action.onSelect());
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = cellWidth - grid.getPaddingLeft();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // setPadding takes raw pixels, so the 16 is not scaled by screen density.
            cell.setPadding(0, 16, 0, 16);
            grid.addView(cell, lp);
        }
    }
}
