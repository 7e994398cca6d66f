/*
 * Builds a searchable, sectioned list of SearchCandidate items on top of FlaggedRecyclerAdapter.
 * It passes a row delegate, one search-text sub-adapter fed by a String LiveData, no header and an
 * empty-result adapter. The delegate makes a ContactSearchViewHolder for each row, binds it with
 * the item and the active SearchQuery, and swaps the "*" text for a localized string.
 */
package com.cynolio.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.cynolio.R;
import com.cynolio.adapter.base.FlaggedRecyclerAdapter;
import com.cynolio.adapter.base.SectionListAdapter.BaseRecyclerDelegate;
import com.cynolio.base.search.SearchQuery;
import com.cynolio.common.adpter.CompositeAdapter.SubAdapter;
import com.cynolio.common.adpter.ItemViewHolder;
import com.cynolio.common.adpter.OnItemClickListener;
import com.cynolio.item.ContactSearchViewHolder;
import com.cynolio.team.list.EmptyLoadAdapter;
import com.cynolio.team.list.SearchAdapter;
import com.cynolio.service.model.SearchCandidate;
import com.cynolio.service.viewmodel.FriendViewModel;

public class AddressBookAdapter extends FlaggedRecyclerAdapter<SearchCandidate> {

    public AddressBookAdapter(Context context,
                              androidx.lifecycle.LifecycleOwner lifecycleOwner,
                              FriendViewModel friendViewModel,
                              androidx.lifecycle.MutableLiveData<String> searchSource,
                              OnItemClickListener clickListener) {
        // Argument order is row delegate, extra sub-adapters (only the search text here), a null
        // header slot, then the adapter shown when a search finds nothing.
        super(createAdapterDelegate(context, lifecycleOwner, friendViewModel, clickListener),
                new SubAdapter[]{
                        SearchAdapter.createSearchText(searchSource, clickListener)
                },
                null,
                EmptyLoadAdapter.createSearchEmpty());
    }

    private static BaseRecyclerDelegate<SearchCandidate> createAdapterDelegate(
            Context context,
            androidx.lifecycle.LifecycleOwner lifecycleOwner,
            FriendViewModel friendViewModel,
            OnItemClickListener clickListener) {
        return new BaseRecyclerDelegate<SearchCandidate>(clickListener) {

            @Override
            protected ItemViewHolder<SearchCandidate> createItemHolder(ViewGroup parent) {
                // Each row holder receives the lifecycle owner and FriendViewModel that were
                // handed to the adapter's constructor.
                return new ContactSearchViewHolder(parent, lifecycleOwner, friendViewModel);
            }

            @Override
            protected void bindItem(ItemViewHolder<SearchCandidate> holder, int position, SearchCandidate item, SearchQuery query) {
                ((ContactSearchViewHolder) holder).bind(item, query);
            }

            @Override
            protected String formatText(String text) {
                // Only the literal "*" is replaced, with R.string.addr_book_not_associate; any
                // other text, such as "A", goes to the base formatting unchanged.
                if ("*".equals(text)) {
                    return context.getString(R.string.addr_book_not_associate);
                }
                return super.formatText(text);
            }
        };
    }
}
