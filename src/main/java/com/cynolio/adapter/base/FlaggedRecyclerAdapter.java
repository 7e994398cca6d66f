/*
 * Puts up to two EmptyLoadAdapter states into the tail sub-adapters of a sectioned list. onDataSet
 * shows the header state when the data is empty with no query, and the footer state when it is
 * empty under a query. clearData hides both states before the base clears the data.
 */
package com.cynolio.adapter.base;

import com.cynolio.base.search.SearchQuery;
import com.cynolio.common.adpter.CompositeAdapter;
import com.cynolio.team.list.EmptyLoadAdapter;
import com.cynolio.service.entity.Searchable;

public class FlaggedRecyclerAdapter<T extends Searchable> extends SectionListAdapter<T> {

    private EmptyLoadAdapter headerState;
    private EmptyLoadAdapter footerState;

    public FlaggedRecyclerAdapter(BaseRecyclerDelegate<T> delegate, CompositeAdapter.SubAdapter[] subs,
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

        all = new CompositeAdapter.SubAdapter[count];
        // With only a header state, the array has one slot holding it at index 0. With both
        // states, the length is 2 and the footer goes to index 1.
        if (headerAdapter != null) all[0] = headerAdapter;
        if (footerAdapter != null) all[all.length - 1] = footerAdapter;
        return all;
    }

    @Override
    protected void onDataSet(boolean empty, SearchQuery query) {
        if (headerState != null) {
            headerState.setVisible2(empty && query == null);
        }

        if (footerState != null) {
            footerState.setVisible2(empty && query != null);
        }
    }

    @Override
    public void clearData() {
        // Hiding happens before super.clearData, so any visibility the base sets while clearing
        // wins.
        if (headerState != null)
            headerState.setVisible2(false);
        if (footerState != null)
            footerState.setVisible2(false);
        super.clearData();
    }
}
