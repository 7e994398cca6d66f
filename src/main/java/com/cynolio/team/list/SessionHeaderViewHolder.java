/*
 * Non-clickable header row that shows a title string, with null and empty titles both shown as
 * empty text. The second constructor accepts another layout, which needs a view with the textView
 * id for initViews to find.
 */
package com.cynolio.team.list;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynolio.R;
import com.cynolio.common.adpter.ItemViewHolder;

public class SessionHeaderViewHolder extends ItemViewHolder<String> {

    private TextView titleText;

    public SessionHeaderViewHolder(ViewGroup parent) {
        this(parent, R.layout.item_session_header);
    }

    public SessionHeaderViewHolder(ViewGroup parent, int layoutRes) {
        super(parent, layoutRes);
    }

    @Override
    public void initViews() {
        titleText = itemView.findViewById(R.id.textView);
    }

    @Override
    protected void onBind(String header) {
        if(TextUtils.isEmpty(header)){
            titleText.setText("");
        }else{
            titleText.setText(header);
        }

    }

    @Override
    public boolean isClickable() {
        return false;
    }

}
