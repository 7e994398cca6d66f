/*
 * A footer holder that inflates a given layout, or the common footer layout by default, and
 * exposes its textView for callers to fill. onBind does nothing, so the footer shows whatever text
 * view content the caller sets.
 */
package com.cynolio.common.adpter;

import android.view.ViewGroup;
import android.widget.TextView;

import com.cynolio.common.R;

public class FooterViewHolder extends BaseViewHolder {

    public TextView textView;

    public FooterViewHolder(ViewGroup parent, int layoutResId) {
        super(parent, layoutResId);
    }

    public FooterViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_common_footer);
    }

    @Override
    public void initViews() {
        // A custom layout needs a view with the id textView, otherwise this field stays null.
        textView = (TextView) findView(R.id.textView);
    }

    @Override
    protected void onBind(Object obj) {

    }
}
