/*
 * Folds every detailed RecyclerView change callback (insert, remove, move or range change) into a
 * single onChanged call. A subclass then only implements onChanged and rebuilds its state there,
 * whatever kind of change happened.
 */
package com.cynolio.common.adpter;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SimpleDataObserver extends RecyclerView.AdapterDataObserver {
    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        onChanged();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        onChanged();
    }
}
