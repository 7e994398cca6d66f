/*
 * A base RecyclerView holder that either inflates or wraps its item view, remembers the last bound
 * item and passes it to subclasses through onBind. The adapter calls initViews once after creation
 * and setData on each bind. postRebind lets a subclass run onBind again with the same item on a
 * later main-thread pass. isLast reads adapter, which ViewHolderFactory sets when it creates the
 * holder.
 */
package com.cynolio.common.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    private T data;
    protected final Context context;
    protected RecyclerView.Adapter adapter;

    public BaseViewHolder(View view) {
        super(view);
        this.context = view.getContext();
    }

    public BaseViewHolder(ViewGroup parent, int layoutId) {
        // The view is inflated with attachToRoot false because RecyclerView adds the item view to
        // its parent itself.
        this(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    public abstract void initViews();

    public final <V extends View> V findView(int id) {
        return itemView.findViewById(id);
    }


    final void setData(T obj) {
        // The item is stored before onBind so that a later postRebind replays exactly this item.
        this.data = obj;
        onBind(obj);
    }

    protected abstract void onBind(T obj);


    public boolean isClickable() {
        return true;
    }

    private final Runnable rebindRunnable = new Runnable() {
        @Override
        public void run() {
            setData(data);
        }
    };

    protected final void postRebind() {
        // Removing the pending callback first merges repeated calls made before it runs into a
        // single rebind.
        itemView.removeCallbacks(rebindRunnable);
        itemView.post(rebindRunnable);
    }

    public final boolean isFirst() {
        return getAdapterPosition() == 0;
    }

    public final boolean isLast() {
        return getAdapterPosition() == adapter.getItemCount() - 1;
    }
}
