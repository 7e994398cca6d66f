/*
 * Sub-adapter that contributes one header row which, unlike the plain header, is clickable and
 * posts a fixed value when tapped. The caller supplies both the value and the LiveData, so several
 * of these can share one LiveData and be told apart by value.
 */
package com.cynolio.team.list;

import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.MutableLiveData;

import com.cynolio.common.adpter.CompositeAdapter;
import com.cynolio.common.adpter.ItemViewHolder;
import com.cynolio.common.adpter.OnItemClickListener;

public class SingleHeaderAdapter extends CompositeAdapter.SubAdapter<String, ItemViewHolder<String>> {

    private static final int TYPE_HEADER = 0;
    private final String title;

    public SingleHeaderAdapter(String title, int clickValue, MutableLiveData<Integer> clickLiveData) {
        super(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data) {
                // The same clickValue is posted whatever the position or data.
                clickLiveData.postValue(clickValue);
            }

            @Override
            public boolean onItemLongClick(View view, int position, Object data) {
                return false;
            }
        });
        this.title = title;
    }

    @Override
    public ItemViewHolder<String> createHolder(ViewGroup parent, int type) {
        // The anonymous subclass turns on the clicks that SessionHeaderViewHolder turns off.
        return type == TYPE_HEADER ? new SessionHeaderViewHolder(parent) {
            @Override
            public boolean isClickable() {
                return true;
            }
        } : null;
    }

    @Override
    public void onBind(ItemViewHolder holder, int position) {
        holder.bindData(title);
    }

    @Override
    public String getItem(int position) {
        return null;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public int getItemType(int position) {
        return position == 0 ? TYPE_HEADER : -1;
    }


}
