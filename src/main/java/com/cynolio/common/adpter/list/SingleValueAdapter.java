/*
 * Sub-adapter that shows one row bound to an integer value, or no row when the value is 0 or
 * equals any entry of validTypes. setValue only stores the value, and getCount checks it again on
 * each call.
 */
package com.cynolio.common.adpter.list;

import android.view.ViewGroup;

import com.cynolio.common.adpter.CompositeAdapter;
import com.cynolio.common.adpter.ItemViewHolder;

public abstract class SingleValueAdapter extends CompositeAdapter.SubAdapter {
    private static final int DEFAULT_TYPE=0;

    private int value=0;
    private final int[] validTypes;

    public SingleValueAdapter(int[] validTypes){
        this.validTypes=validTypes;
    }

    public SingleValueAdapter(){
        this(null);
    }

    protected abstract ItemViewHolder<Integer> createHolder(ViewGroup parent);
    public final void setValue(int value) {
        this.value = value;
    }
    @Override
    public Object getItem(int position) {
        return getValueAt(position);
    }

    public Integer getValueAt(int position) {
        return value;
    }

    @Override
    public ItemViewHolder<Integer> createHolder(ViewGroup parent, int viewType) {
        if(viewType==DEFAULT_TYPE){
            return createHolder(parent);
        }
        return null;
    }

    /**
     * For example, validTypes {2, 5} with value 5 gives 0 rows, and value 3 gives 1.
     */
    @Override
    public int getCount() {
        if(value==0){
            return 0;
        }
        if(validTypes!=null){
            for(int t:validTypes){
                if(value==t){
                    return 0;
                }
            }
        }
        return 1;
    }

    @Override
    public int getItemType(int position) {
        // Only position 0 maps to DEFAULT_TYPE; any other position gives -1, for which
        // createHolder returns null.
        return position==0?DEFAULT_TYPE:-1;
    }

    @Override
    public void onBind(ItemViewHolder holder, int position) {
        holder.bindData(value);
    }
}
