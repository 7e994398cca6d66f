/*
 * Concatenates a section-aware delegate with head and tail sub-adapters and fills it from a
 * LetterSectionList. submitResult hands the whole result to setData together with the filter
 * stored in it, so the query always matches the data it came with. BaseRecyclerDelegate fixes the
 * query type to SearchQuery and supplies the section header and count footer holders that
 * subclasses share.
 */
package com.cynolio.adapter.base;

import android.view.ViewGroup;

import com.cynolio.base.search.SearchQuery;
import com.cynolio.common.adpter.CompositeAdapter;
import com.cynolio.common.adpter.DataConcatAdapter;
import com.cynolio.common.adpter.ItemViewHolder;
import com.cynolio.common.adpter.OnItemClickListener;
import com.cynolio.common.adpter.list.HeaderFooterListAdapter;
import com.cynolio.team.list.SessionCountViewHolder;
import com.cynolio.team.list.SessionHeaderViewHolder;
import com.cynolio.model.LetterSectionList;
import com.cynolio.service.entity.Searchable;

public class SectionListAdapter<T extends Searchable> extends DataConcatAdapter<T, SearchQuery> {

    public SectionListAdapter(BaseRecyclerDelegate<T> delegate, CompositeAdapter.SubAdapter[] heads, CompositeAdapter.SubAdapter[] tails) {
        super(delegate, heads, tails);
    }

    public final void submitResult(LetterSectionList<T> result) {
        // result must be non-null; its getFilter value becomes the query passed with the data.
        setData(result, result.getFilter());
    }


    public abstract static class BaseRecyclerDelegate<T extends Searchable> extends HeaderFooterListAdapter<T, SearchQuery> {

        public BaseRecyclerDelegate() {
            super();
        }

        public BaseRecyclerDelegate(OnItemClickListener listener) {
            super(listener);
        }

        public BaseRecyclerDelegate(boolean withCount, OnItemClickListener listener) {
            // The two-argument form defaults center to true; use the three-argument constructor to
            // pass false.
            super(withCount, listener, true);
        }

        public BaseRecyclerDelegate(boolean withCount, OnItemClickListener listener, boolean center) {
            super(withCount, listener, center);
        }

        @Override
        protected ItemViewHolder<String>  createTextHolder(ViewGroup parent) {
            return new SessionHeaderViewHolder(parent);
        }

        @Override
        protected ItemViewHolder<Integer> createFooterHolder(ViewGroup parent) {
            return new SessionCountViewHolder(parent);
        }
    }
}
