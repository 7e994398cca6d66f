/*
 * A holder that is its own LifecycleOwner, so observers can be tied to one binding. Each bind
 * creates a new LifecycleRegistry marked RESUMED, and recycling or the host owner's ON_DESTROY
 * marks it DESTROYED. getLifecycle returns null until the first bind.
 */
package com.cynolio.common.adpter;

import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.GenericLifecycleObserver;
import androidx.recyclerview.widget.RecyclerView;

public abstract class LifecycleViewHolder<T> extends BaseViewHolder<T> implements LifecycleOwner, RecyclerView.RecyclerListener {
    protected LifecycleRegistry lifecycleRegistry;

    public LifecycleViewHolder(ViewGroup parent, int layoutResId, LifecycleOwner owner) {
        super(parent, layoutResId);
        // Each holder adds one observer to the owner, and it only acts once a bind has created a
        // registry.
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    if (lifecycleRegistry != null) {
                        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
                    }
                }
            }
        });
    }

    @Override
    protected void onBind(T obj) {
        // Because a new registry is created on every bind, observers added for an earlier item
        // stay on the old registry and do not see later states.
        lifecycleRegistry = new LifecycleRegistry(this);
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Reached through BaseRecyclerAdapter.onHolderRecycled, because this class implements
        // RecyclerListener.
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }
}
