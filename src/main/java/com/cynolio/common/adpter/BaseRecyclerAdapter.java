/*
 * A generic RecyclerView adapter that keeps its items in a mutable list and hands view types and
 * holder creation to a ViewHolderFactory. The factory must be set with setFactory before the first
 * layout or any list change, because those paths use it without a null check. Binding passes the
 * item at a position to the holder's setData. When a listener is set and the holder is clickable,
 * binding also installs shared click and long-click listeners that look up the position at click
 * time. Attach, detach and recycle events go on to holders that implement Attachable or
 * RecyclerView.RecyclerListener, and each mutator that changes the list tells the factory before
 * notifying RecyclerView.
 */
package com.cynolio.common.adpter;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {

    private ViewHolderFactory factory;
    /**
     * The constructors keep the passed list itself rather than copying it, so changes the caller
     * makes to that list appear here without any notification.
     */
    public List<T> items;
    public OnItemClickListener itemListener;

    public BaseRecyclerAdapter(List<T> list) {
        this(list, null);
    }

    public BaseRecyclerAdapter(List<T> list, OnItemClickListener listener) {
        this.assignList(list);
        this.itemListener = listener;
    }

    public void setFactory(ViewHolderFactory vhf) {
        this.factory = vhf;
    }

    private void assignList(List<T> list) {
        // A null list becomes an empty list, so later methods can use items without checking for
        // null.
        this.items = (list == null) ? new ArrayList<>(0) : list;
    }

    public void setItemListener(OnItemClickListener listener) {
        this.itemListener = listener;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        onHolderRecycled((BaseViewHolder) holder);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = factory.createHolder(this, parent, viewType);
        // initViews runs once per holder, right after creation and before any bind, so holders can
        // look up their child views there.
        holder.initViews();
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        onHolderAttached((BaseViewHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        onHolderDetached((BaseViewHolder) holder);
    }

    public void bindItem(BaseViewHolder holder, int position) {
        // The adapter position is used directly as the list index.
        holder.setData(items.get(position));
        setClickListeners(holder);
    }

    protected void setClickListeners(BaseViewHolder holder) {
        // Holders that return false from isClickable get no listeners from this bind.
        if (itemListener != null && holder.isClickable()) {
            holder.itemView.setOnClickListener(clickListener);
            holder.itemView.setOnLongClickListener(longClickListener);
        }
    }

    /**
     * A single instance is shared by every holder, and the position is resolved from the view at
     * click time, so it stays correct after items move without a rebind.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemListener != null) {
                int position = getPosition(v);
                // getPosition gives -1 when the view is not a direct child of a RecyclerView or
                // has no adapter position, for example while it is animating out after removal.
                if (position < 0) return;
                itemListener.onItemClick(v, position, getItem(position));
            }
        }
    };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (itemListener != null) {
                int position = getPosition(v);
                if (position < 0) return false;
                // Returning true consumes the long click, so Android does not also deliver a
                // normal click.
                return itemListener.onItemLongClick(v, position, getItem(position));
            } else {
                return false;
            }
        }
    };


    /**
     * Null or empty input leaves the adapter empty. The factory is told before notifyDataSetChanged() is called.
     */
    public void replaceItems(List<? extends T> list) {
        // The list is cleared in place, so the argument must be a different list than items;
        // passing items itself would leave the adapter empty.
        items.clear();
        if (list != null && list.size() > 0) {
            items.addAll(list);
        }
        factory.onDataChanged();
        this.notifyDataSetChanged();
    }


    public void addItem(T item) {
        if (item == null) return;
        items.add(item);
        factory.onDataChanged();
        this.notifyDataSetChanged();
    }

    public void addItemFirst(T item) {
        if (item == null) return;
        items.add(0, item);
        factory.onDataChanged();
        this.notifyDataSetChanged();
    }

    public void appendItems(List<? extends T> list) {
        // Unlike replaceItems, this needs a non-null list.
        items.addAll(list);
        factory.onDataChanged();
        this.notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return items.size() == 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return factory.getItemType(items.get(position), position);
    }

    protected T getItem(int position) {
        // A negative position gives null; a position past the end still goes to List.get.
        return position >= 0 ? items.get(position) : null;
    }

    static int getPosition(View view) {
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof RecyclerView) {
                return ((RecyclerView) parent).getChildAdapterPosition(view);
            }
        }
        return -1;
    }

    public void removeItem(int position) {
        // This is the only mutator that sends a fine-grained notification, which lets RecyclerView
        // animate the removal; the others refresh everything.
        items.remove(position);
        factory.onDataChanged();
        notifyItemRemoved(position);
    }

    public void onHolderAttached(@NonNull BaseViewHolder holder) {
        // Reached from the onViewAttachedToWindow override with the holder already cast, so
        // subclasses can override this method instead.
        super.onViewAttachedToWindow(holder);
        if (holder instanceof Attachable) {
            ((Attachable) holder).onViewAttached();
        }
    }

    public void onHolderDetached(@NonNull BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof Attachable) {
            ((Attachable) holder).onViewDetached();
        }
    }

    public void onHolderRecycled(@NonNull BaseViewHolder holder) {
        super.onViewRecycled(holder);
        // Holders that implement RecyclerListener, such as LifecycleViewHolder, are told about
        // their own recycling here.
        if (holder instanceof RecyclerView.RecyclerListener) {
            ((RecyclerView.RecyclerListener) holder).onViewRecycled(holder);
        }
    }

    public T getLastItem() {
        if (items != null && items.size() > 0) {
            return items.get(items.size() - 1);
        }
        return null;
    }
}
