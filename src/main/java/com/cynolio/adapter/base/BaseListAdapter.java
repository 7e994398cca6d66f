/*
 * Ties a CompositeDataAdapter to SearchQuery filters over Searchable items. A single delegate
 * supplies the data rows, and two arrays of extra sub-adapters are passed unchanged to the
 * composite base.
 */
package com.cynolio.adapter.base;

import com.cynolio.base.search.SearchQuery;
import com.cynolio.common.adpter.CompositeAdapter;
import com.cynolio.common.adpter.CompositeDataAdapter;
import com.cynolio.common.adpter.OnItemClickListener;
import com.cynolio.common.adpter.list.FooterListAdapter;
import com.cynolio.service.entity.Searchable;

public class BaseListAdapter<T extends Searchable> extends CompositeDataAdapter<T, SearchQuery> {

    public BaseListAdapter(BaseDelegate<T> delegate, CompositeAdapter.SubAdapter[] heads, CompositeAdapter.SubAdapter[] items) {
        super(delegate, heads, items);
    }

    /**
     * Fixes the delegate's query type to SearchQuery; its constructors only forward the listener
     * and the withCount flag to FooterListAdapter.
     */
    public abstract static class BaseDelegate<T extends Searchable> extends FooterListAdapter<T, SearchQuery> {

        public BaseDelegate() {
            super();
        }

        public BaseDelegate(OnItemClickListener listener) {
            super(listener);
        }

        public BaseDelegate(OnItemClickListener listener, boolean withCount) {
            super(listener, withCount);
        }
    }
}
