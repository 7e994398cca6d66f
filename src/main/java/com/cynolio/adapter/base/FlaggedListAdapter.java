/*
 * Adds up to two EmptyLoadAdapter state views after the delegate's rows: one for an empty list
 * with no query and one for an empty search result. Both are packed into the trailing sub-adapter
 * array at construction and kept as fields, so onStateChanged can switch their visibility.
 */
package com.cynolio.adapter.base;

import com.cynolio.common.adpter.CompositeAdapter;
import com.cynolio.base.search.SearchQuery;
import com.cynolio.team.list.EmptyLoadAdapter;
import com.cynolio.service.entity.Searchable;

public class FlaggedListAdapter<T extends Searchable> extends BaseListAdapter<T> {

    private EmptyLoadAdapter headerState;
    private EmptyLoadAdapter footerState;

    public FlaggedListAdapter(BaseDelegate<T> delegate, CompositeAdapter.SubAdapter[] subs,
                              EmptyLoadAdapter headerAdapter, EmptyLoadAdapter footerAdapter) {
        super(delegate, subs, createFooters(headerAdapter, footerAdapter));
        this.headerState = headerAdapter;
        this.footerState = footerAdapter;
    }

    // Header state goes first, footer state last; null when neither is given.
    private static CompositeAdapter.SubAdapter[] createFooters(EmptyLoadAdapter headerAdapter, EmptyLoadAdapter footerAdapter) {
        CompositeAdapter.SubAdapter[] all;
        int count = 0;
        if (headerAdapter != null) {
            ++count;
        }
        if (footerAdapter != null) {
            ++count;
        }
        if (count == 0) {
            return null;
        }

        // With only a footer state, count is 1 and the footer sits at index 0. With both states,
        // the array has length 2, with the header at 0 and the footer at 1.
        all = new CompositeAdapter.SubAdapter[count];
        if (headerAdapter != null) all[0] = headerAdapter;
        if (footerAdapter != null) all[all.length - 1] = footerAdapter;
        return all;
    }

    @Override
    protected void onStateChanged(boolean empty, SearchQuery query) {
        if (headerState != null) {
            headerState.setVisible2(empty && query == null);
        }

        if (footerState != null) {
            footerState.setVisible2(empty && query != null);
        }
    }
}
