/*
 * Sub-adapter backed by a DataSource2 that mixes item rows and text rows and can add one footer
 * row, either after the data or at position 0. getItemType, getItem and onBind all map an adapter
 * position to a data position the same way. With footerAtEnd the footer sits at getCount(false)
 * and other positions pass through unchanged. Otherwise, with a footer, position 0 is the footer
 * and every later position is shifted down by one. setData and clearData only swap fields and
 * notify nothing.
 */
package com.cynolio.common.adpter.list;

import android.view.ViewGroup;

import com.cynolio.common.adpter.CompositeAdapter;
import com.cynolio.common.adpter.ItemViewHolder;
import com.cynolio.common.adpter.OnItemClickListener;
import com.cynolio.common.adpter.section.DataSource2;

@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class HeaderFooterListAdapter<T, A> extends CompositeAdapter.SubAdapter {
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_FOOTER = 2;
    protected A extra;
    private final boolean hasFooter;
    private DataSource2<T> dataSource;
    // True places the footer after the data rows and false places it at position 0; the flag
    // matters only when hasFooter is true.
    private boolean footerAtEnd;

    public HeaderFooterListAdapter(){
        this(null);
    }

    // No footer; the footer position is still set to the end.
    public HeaderFooterListAdapter(OnItemClickListener clickListener){
        this(false, clickListener, true);
    }

    public HeaderFooterListAdapter(boolean hasFooter, OnItemClickListener onItemClickListener, boolean footerAtEnd) {
        super(onItemClickListener);
        this.hasFooter = hasFooter;
        this.footerAtEnd = footerAtEnd;
    }

    protected abstract ItemViewHolder<T> createItemHolder(ViewGroup parent);

    protected String formatText(String text) {
        return text;
    }

    protected abstract void bindItem(ItemViewHolder<T> holder, int position, T item, A extra);

    protected abstract ItemViewHolder<Integer> createFooterHolder(ViewGroup parent);

    protected abstract ItemViewHolder<String> createTextHolder(ViewGroup parent);

    // Uses getCount(true), while getCount below uses getCount(false).
    public final int getDataCount() {
        return dataSource != null ? dataSource.getCount(true) : 0;
    }

    public final boolean isEmpty3() {
        return this.getDataCount() == 0;
    }

    public final void setData(DataSource2<T> dataSource, A extra) {
        this.dataSource = dataSource;
        this.extra = extra;
    }

    public final void clearData() {
        this.dataSource = null;
        this.extra = null;
    }

    // Returns the data source's own position, not shifted for a leading footer; -1 when no source
    // is set.
    public final int findPosition(String uid) {
        return this.dataSource != null ? this.dataSource.findPosition(uid) : -1;
    }

    protected void bindText(ItemViewHolder<String> holder, int position, String name) {
        holder.bindData(formatText(name));
    }

    protected void bindFooter(ItemViewHolder<Integer> holder, int position, Integer footerCount) {
        holder.bindData(footerCount);
    }

    // For example, with a footer at position 0: position 0 binds the footer, and position 3 reads
    // data position 2 as text or item, while the holder still receives adapter position 3.
    @Override
    public void onBind(ItemViewHolder holder, int position) {
        if(this.dataSource==null){
            return;
        }
        if(footerAtEnd){
            if(this.hasFooter && position==this.dataSource.getCount(false)){
                bindFooter(holder, position, this.dataSource.getFooterCount());
            }else if (this.dataSource.isText(position)) {
                this.bindText(holder, position, this.dataSource.getText(position));
            } else {
                this.bindItem(holder, position, this.dataSource.getItem(position), this.extra);
            }
        }else{
            if (this.hasFooter) {
                if (position == 0) {
                    this.bindFooter(holder, position, this.dataSource.getFooterCount());
                } else {
                    final int realPosition = position - 1;
                    if (this.dataSource.isText(realPosition)) {
                        this.bindText(holder, position, this.dataSource.getText(realPosition));
                    } else {
                        this.bindItem(holder, position, this.dataSource.getItem(realPosition), this.extra);
                    }
                }
            } else {
                if (this.dataSource.isText(position)) {
                    this.bindText(holder, position, this.dataSource.getText(position));
                } else {
                    this.bindItem(holder, position, this.dataSource.getItem(position), this.extra);
                }
            }
        }

    }

    @Override
    public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_ITEM:
                return createItemHolder(parent);
            case TYPE_TEXT:
                return createTextHolder(parent);
            case TYPE_FOOTER:
                return createFooterHolder(parent);
        }
        return null;
    }

    // Returns -1 when no data source is set; createHolder has no case for -1 and returns null.
    @Override
    public int getItemType(int position) {
        if(this.dataSource==null){
            return -1;
        }
        if(footerAtEnd){
            if (this.hasFooter && position==this.dataSource.getCount(false)) {
                return TYPE_FOOTER;
            }
            return this.dataSource.isText(position) ? TYPE_TEXT : TYPE_ITEM;
        }else {
            if (this.hasFooter) {
                if (position == 0) {
                    return TYPE_FOOTER;
                }
                return this.dataSource.isText(position - 1) ? TYPE_TEXT : TYPE_ITEM;
            }
            return this.dataSource.isText(position) ? TYPE_TEXT : TYPE_ITEM;
        }
    }

    // For example, getCount(false) of 10 with a footer gives 11 rows, and no source gives 0.
    @Override
    public final int getCount() {
        return this.dataSource != null ? this.dataSource.getCount(false) + (this.hasFooter ? 1 : 0) : 0;
    }


    // The footer's item is getCount(true), which is a different call from the getFooterCount value
    // that onBind passes to bindFooter.
    @Override
    public final Object getItem(int position) {
        if(this.dataSource==null){
            return null;
        }
        if(footerAtEnd){
            if (this.hasFooter && position==this.dataSource.getCount(false)) {
                return this.dataSource.getCount(true);
            }else{
                if (this.dataSource.isText(position)) {
                   return this.dataSource.getText(position);
                }
                return this.dataSource.getItem(position);
            }
        }else{
            if (this.hasFooter) {
                if (position == 0) {
                    return this.dataSource.getCount(true);
                }
                final int realPosition = position - 1;
                if (this.dataSource.isText(realPosition)) {
                    return this.dataSource.getText(realPosition);
                }
                return this.dataSource.getItem(realPosition);
            }
            if (this.dataSource.isText(position)) {
                return this.dataSource.getText(position);
            }
            return this.dataSource.getItem(position);
        }
    }
}
