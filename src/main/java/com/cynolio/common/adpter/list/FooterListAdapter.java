/*
 * Sub-adapter over a plain list that can add one footer row after the last item, bound with the
 * item count. When showFooter is set, getCount, getItemType, getItem and onBind all treat position
 * items.size() as the footer. Subclasses create item and footer holders and bind items. The final
 * data methods replace, extend or drop the list without notifying anything.
 */
package com.cynolio.common.adpter.list;

import android.view.ViewGroup;

import androidx.arch.core.util.Function;

import com.cynolio.common.adpter.CompositeAdapter;
import com.cynolio.common.adpter.ItemViewHolder;
import com.cynolio.common.adpter.OnItemClickListener;

import java.util.List;

public abstract class FooterListAdapter<T, A> extends CompositeAdapter.SubAdapter {
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_FOOTER = 1;
    protected List<T> items;
    protected A extra;
    private final boolean showFooter;

    public FooterListAdapter() {
        showFooter = false;
    }

    public FooterListAdapter(OnItemClickListener onItemClickListener) {
        super(onItemClickListener);
        this.showFooter = false;
    }


    public FooterListAdapter(OnItemClickListener onItemClickListener, boolean showFooter) {
        super(onItemClickListener);
        this.showFooter = showFooter;
    }

    public final void setData(List<T> list, A extra) {
        this.items = list;
        this.extra = extra;
    }

    /**
     * The first append keeps the given list itself as the stored list; later appends add into
     * whatever list is stored, including a list a caller passed earlier.
     */
    public final void appendData(List<T> list, A extra) {
        if (this.items == null) {
            this.items = list;
        } else {
            this.items.addAll(list);
        }
        this.extra = extra;
    }

    public final void releaseData() {
        this.items = null;
    }

    public final void removeItem(T item) {
        if (items == null) {
            return;
        }
        items.remove(item);
    }

    /**
     * Returns the first item for which the comparator returns true, or null when no list is set or
     * no item matches.
     */
    public final T findItem(Function<T, Boolean> comparator) {
        if (items == null) {
            return null;
        }
        for (T item : items) {
            if (comparator.apply(item)) {
                return item;
            }
        }
        return null;
    }

    /**
     * With showFooter off there is no footer position, so every position is bound as an item.
     */
    @Override
    public void onBind(ItemViewHolder holder, int position) {
        if (!showFooter || this.items == null) {
            this.bindItem(holder, position, items.get(position), extra);
        } else {
            if (position == this.items.size()) {
                this.bindFooter(holder, position, this.items.size());
            } else {
                this.bindItem(holder, position, items.get(position), extra);
            }
        }
    }

    protected abstract ItemViewHolder<T> createItemHolder(ViewGroup parent);

    protected abstract void bindItem(ItemViewHolder<T> holder, int position, T item, A extra);

    protected abstract ItemViewHolder<Integer> createFooterHolder(ViewGroup parent);

    protected void bindFooter(ItemViewHolder<Integer> holder, int position, Integer count) {
        holder.bindData(count);
    }

    @Override
    public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_ITEM:
                return createItemHolder(parent);
            case TYPE_FOOTER:
                return createFooterHolder(parent);
        }
        return null;
    }

    /**
     * For example, 3 items with showFooter give types ITEM, ITEM, ITEM and FOOTER for positions 0
     * to 3.
     */
    @Override
    public int getItemType(int position) {
        if (!showFooter || this.items == null) {
            return TYPE_ITEM;
        }
        return position == this.items.size() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public final int getCount() {
        // The footer row counts only while a list is set; a null list gives 0 even with showFooter
        // on.
        return this.items != null ? this.items.size() + (showFooter ? 1 : 0) : 0;
    }


    /**
     * Positions outside the list give null, and the footer position returns the item count as an
     * Integer.
     */
    @Override
    public final Object getItem(int position) {
        if (this.items == null) {
            return null;
        }
        if (showFooter) {
            if (position == this.items.size()) {
                return this.items.size();
            }
            return position >= 0 && position < this.items.size() ? this.items.get(position) : null;
        }
        return position >= 0 && position < this.items.size() ? this.items.get(position) : null;
    }
}
