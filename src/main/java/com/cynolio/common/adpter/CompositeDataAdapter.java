/*
 * A composite adapter built around one FooterListAdapter that holds the main data, placed between
 * optional leading and trailing sub-adapters. Its data methods forward to that helper, call
 * onStateChanged with the resulting empty flag and the caller's payload, and then refresh the
 * whole list. Subclasses override onStateChanged to react to these changes before the refresh.
 */
package com.cynolio.common.adpter;

import androidx.arch.core.util.Function;

import com.cynolio.common.adpter.list.FooterListAdapter;

import java.util.List;

public class CompositeDataAdapter<T, A> extends CompositeAdapter {
    private final FooterListAdapter<T, A> helper;


    public CompositeDataAdapter(FooterListAdapter<T, A> adapter, SubAdapter[] preAdapters, SubAdapter[] subsequentAdapters) {
        // prependAdapter puts the helper after preAdapters and before subsequentAdapters.
        super(prependAdapter(adapter, preAdapters, subsequentAdapters));
        this.helper = adapter;
    }

    public final boolean isDataEmpty() {
        // A null helper counts as empty.
        return helper == null || helper.isEmpty();
    }

    protected final int getHelperOffset() {
        // -1 while the helper is hidden.
        return getOffset(helper);
    }

    protected final FooterListAdapter<T, A> getHelper() {
        return helper;
    }

    public final void assignList(List<T> list) {
        setItemsWith(list, null);
    }

    public final void setItemsWith(List<T> list, A payload) {
        helper.setData(list, payload);
        // Subclasses get the new empty state and payload before notifyDataSetChanged() is called.
        onStateChanged(isDataEmpty(), payload);
        notifyDataSetChanged();
    }


    public final void appendItems2(List<T> list) {
        appendItemsWith(list, null);
    }

    public final void appendItemsWith(List<T> list, A payload) {
        helper.appendData(list, payload);
        onStateChanged(isDataEmpty(), payload);
        notifyDataSetChanged();
    }


    public final void setItem(T item) {
        setItemWith(item, null);
    }

    public final void setItemWith(T item, A payload) {
        helper.removeItem(item);
        onStateChanged(isDataEmpty(), payload);
        notifyDataSetChanged();
    }

    public final T findItem(Function<T, Boolean> predicate) {
        return helper.findItem(predicate);
    }

    public void clearAll() {
        // Unlike the other mutators, this does not call onStateChanged.
        helper.releaseData();
        notifyDataSetChanged();
    }

    protected void onStateChanged(boolean isEmpty, A payload) {
    }
}
