/*
 * Wraps one HeaderFooterListAdapter, together with header and footer sub-adapters, in a composite
 * adapter, and converts data positions to composite positions by adding the data adapter's offset.
 * setData and clearData both change the data adapter first and then notify the composite. setData
 * also runs the onDataSet hook in between, so a subclass sees the new empty state before views are
 * rebound.
 */
package com.cynolio.common.adpter;

import com.cynolio.common.adpter.section.DataSource2;
import com.cynolio.common.adpter.list.HeaderFooterListAdapter;

public class DataConcatAdapter<T, A> extends CompositeAdapter {
    private final HeaderFooterListAdapter<T, A> adapter;

    public DataConcatAdapter(HeaderFooterListAdapter<T, A> adapter, SubAdapter[] headerAdapters, SubAdapter[] footerAdapters) {
        super(prependAdapter(adapter, headerAdapters, footerAdapters));
        this.adapter = adapter;
    }

    /**
     * Returns -1 if the composite has no offset for the data adapter or the uid is not found. For
     * example, offset 3 and data position 5 give 8.
     */
    public final int findPosition(String uid) {
        final int offset = getStartPosition();
        int position = adapter.findPosition(uid);
        if (offset == -1 || position == -1) {
            return -1;
        }
        return offset + position;
    }

    public final boolean isEmpty2() {
        return adapter == null || adapter.isEmpty3();
    }

    public final int getDataCount() {
        return adapter != null ? adapter.getDataCount() : 0;
    }

    protected final int getStartPosition() {
        return getOffset(adapter);
    }

    protected final HeaderFooterListAdapter<T, A> getDataAdapter() {
        return adapter;
    }

    /**
     * onDataSet runs after the data adapter holds the new source, so the empty flag reflects the
     * new data, and it runs before the change notification.
     */
    public final void setData(DataSource2<T> dataSource, A extra) {
        adapter.setData(dataSource, extra);
        onDataSet(this.isEmpty2(), extra);
        notifyDataSetChanged();
    }

    public void clearData() {
        adapter.clearData();
        notifyDataSetChanged();
    }

    protected void onDataSet(boolean empty, A extra) {

    }

}
