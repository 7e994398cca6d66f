/*
 * Shows a country list that mixes two row kinds in one RecyclerView. Each CountryItem's getType()
 * picks the view type: 0 builds a CountryListViewHolder and 1 builds a CountryViewHolder. Click
 * listeners are attached only to rows whose item view is clickable.
 */
package com.cynolio.adapter;

import android.view.ViewGroup;

import com.cynolio.base.util.country.CountryInfo;
import com.cynolio.common.adpter.BaseRecyclerAdapter;
import com.cynolio.common.adpter.BaseViewHolder;
import com.cynolio.common.adpter.ViewHolderFactory;
import com.cynolio.item.CountryListViewHolder;
import com.cynolio.item.CountryViewHolder;

import java.util.List;

public final class MixedAdapter extends BaseRecyclerAdapter<CountryInfo.CountryItem> {

    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_HEADER = 1;

    public MixedAdapter(List<CountryInfo.CountryItem> dataList) {
        super(dataList);
        // viewTypeFactory is a field initializer, and those run right after super(), so the field
        // is already set when this line runs.
        setFactory(viewTypeFactory);
    }

    private ViewHolderFactory viewTypeFactory = new ViewHolderFactory<CountryInfo.CountryItem>() {
        @Override
        public BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case VIEW_TYPE_ITEM:
                    return new CountryListViewHolder(parent);
                case VIEW_TYPE_HEADER:
                    return new CountryViewHolder(parent);
            }
            // Any view type other than 0 or 1 yields a null holder.
            return null;
        }

        @Override
        public int getItemType(CountryInfo.CountryItem countryItem, int position) {
            return countryItem.getType();
        }
    };

    @Override
    protected void setClickListeners(BaseViewHolder holder) {
        // Rows whose item view is not clickable get no listeners from the base class.
        if (holder.itemView.isClickable()) {
            super.setClickListeners(holder);
        }
    }
}
