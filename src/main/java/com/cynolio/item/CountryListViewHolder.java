/*
 * Binds one country list row: the name, the area code and a bottom divider. Items whose type is
 * not 0 hide the code and the divider and are made not clickable.
 */
package com.cynolio.item;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynolio.R;
import com.cynolio.base.util.country.CountryInfo;
import com.cynolio.common.adpter.BaseViewHolder;

public class CountryListViewHolder extends BaseViewHolder {
    private TextView nameText;
    private TextView codeText;
    private View bottomLine;

    @Override
    protected void onBind(Object item) {
        bindItem((CountryInfo.CountryItem) item);
    }

    public CountryListViewHolder(ViewGroup parent) {
        this(parent, R.layout.item_country);
    }

    public CountryListViewHolder(ViewGroup parent, int layout) {
        super(parent, layout);
    }

    @Override
    public void initViews() {
        nameText = itemView.findViewById(R.id.country_name);
        bottomLine = itemView.findViewById(R.id.bottom_line);
        codeText = itemView.findViewById(R.id.area_code);
    }

    protected void bindItem(CountryInfo.CountryItem item) {
        nameText.setText(item.name);
        codeText.setText(item.code);
        // Both branches set all three states, because holders are recycled and a row left from
        // another type would otherwise keep its visibility and clickability.
        if (item.getType() != 0) {
            bottomLine.setVisibility(View.GONE);
            codeText.setVisibility(View.GONE);
            itemView.setClickable(false);
        } else {
            bottomLine.setVisibility(View.VISIBLE);
            codeText.setVisibility(View.VISIBLE);
            itemView.setClickable(true);
        }
    }
}
