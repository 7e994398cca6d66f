/*
 * Non-clickable row that shows a count, either formatted through a string resource or as a bare
 * number. The three constructors differ only in layout and resource, defaulting to
 * item_session_count and 0.
 */
package com.cynolio.team.list;

import android.view.ViewGroup;
import android.widget.TextView;

import com.cynolio.R;
import com.cynolio.common.adpter.ItemViewHolder;

public class SessionCountViewHolder extends ItemViewHolder<Integer> {

    protected TextView countText;
    protected int countResId;

    public SessionCountViewHolder(ViewGroup parent) {
        this(parent, R.layout.item_session_count, 0);
    }

    public SessionCountViewHolder(ViewGroup parent, int countRestId) {
        this(parent, R.layout.item_session_count, countRestId);
    }

    public SessionCountViewHolder(ViewGroup parent, int layoutId, int countRestId) {
        super(parent, layoutId);
        this.countResId = countRestId;
    }

    @Override
    public void initViews() {
        countText = itemView.findViewById(R.id.textView);
    }

    @Override
    protected void onBind(Integer count) {
        // With a resource the count is its format argument; with 0, a count of 5 shows as "5".
        countText.setText(countResId != 0 ? context.getString(countResId, count) : ("" + count));
    }

    @Override
    public boolean isClickable() {
        return false;
    }

}
