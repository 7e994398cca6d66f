/*
 * Sub-adapter for a single search row in a composite list, working in one of two modes. Built with
 * searchClick, a tap only posts an event to that LiveData and no text is bound. Built with
 * searchText, the row's CommonSearchView is linked to that LiveData through SearchQueryListener
 * when bound, and a tap submits the search and then passes the tap to the optional listener. The
 * focusable flag is handed to the view when the holder sets up its views.
 */
package com.cynolio.team.list;

import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.MutableLiveData;

import com.cynolio.R;
import com.cynolio.base.livedata.SearchQueryListener;
import com.cynolio.common.adpter.CompositeAdapter;
import com.cynolio.common.adpter.ItemViewHolder;
import com.cynolio.common.adpter.OnItemClickListener;
import com.cynolio.common.widget.CommonSearchView;

public class SearchAdapter extends CompositeAdapter.SubAdapter<MutableLiveData<String>, ItemViewHolder<MutableLiveData<String>>> {

    private static final int TYPE_SEARCH = 0;

    public static SearchAdapter createSearch(MutableLiveData<Void> searchClick) {
        return new SearchAdapter(null, searchClick, null, true);
    }

    public static SearchAdapter createSearch(MutableLiveData<Void> searchClick, OnItemClickListener listener) {
        return new SearchAdapter(null, searchClick, listener, true);
    }

    /**
     * focusable goes to the search view's setCustomFocusable; the factories without this argument
     * use true.
     */
    public static SearchAdapter createSearch(MutableLiveData<Void> searchClick, OnItemClickListener listener, boolean focusable) {
        return new SearchAdapter(null, searchClick, listener, focusable);
    }


    public static SearchAdapter createSearchText(MutableLiveData<String> searchText) {
        return new SearchAdapter(searchText, null, null, true);
    }

    public static SearchAdapter createSearchText(MutableLiveData<String> searchText, OnItemClickListener listener) {
        return new SearchAdapter(searchText, null, listener, true);
    }

    public static SearchAdapter createSearchText(MutableLiveData<String> searchText, OnItemClickListener listener, boolean focusable) {
        return new SearchAdapter(searchText, null, listener, focusable);
    }

    private final MutableLiveData<String> searchText;
    private final MutableLiveData<Void> searchClick;
    private final boolean focusable;

    private SearchAdapter(MutableLiveData<String> searchText, MutableLiveData<Void> searchClick, OnItemClickListener listener, boolean focusable) {
        // The click listener is created before the fields are assigned, so it reads the
        // constructor arguments it captured rather than the fields.
        super(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data) {
                if (searchClick != null) {
                    // postValue lets the event be sent from any thread; the value is null because
                    // only the event itself matters.
                    searchClick.postValue(null);
                }
                // In searchClick mode searchText is null, so this block, including the extra
                // listener, is skipped; it also needs the tapped view to be the CommonSearchView
                // itself.
                if (searchText != null && view instanceof CommonSearchView) {
                    ((CommonSearchView) view).submitSearch();
                    if (listener != null) {
                        listener.onItemClick(view, position, data);
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View view, int position, Object data) {
                return false;
            }
        });

        this.searchText = searchText;
        this.searchClick = searchClick;
        this.focusable = focusable;
    }


    @Override
    public ItemViewHolder<MutableLiveData<String>> createHolder(ViewGroup parent, int type) {
        return type == TYPE_SEARCH ? new SearchViewHolder(parent, focusable) : null;
    }


    @Override
    public MutableLiveData<String> getItem(int position) {
        return null;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public void onBind(ItemViewHolder holder, int position) {
        // Only row 0 exists; it receives the searchText LiveData, which is null in searchClick
        // mode.
        if (position == 0) {
            bindHolder(holder, searchText);
        }
    }

    @Override
    public int getItemType(int position) {
        return position == 0 ? TYPE_SEARCH : -1;
    }

    private static final class SearchViewHolder extends ItemViewHolder<MutableLiveData<String>> {

        private CommonSearchView searchView;
        private boolean focusable;

        public SearchViewHolder(ViewGroup parent, boolean focusable) {
            this(parent, R.layout.item_search, focusable);
        }

        public SearchViewHolder(ViewGroup parent, int layoutId, boolean focusable) {
            super(parent, layoutId);
            this.focusable = focusable;
        }

        @Override
        public void initViews() {
            searchView = (CommonSearchView) itemView.findViewById(R.id.search);
            searchView.setCustomFocusable(focusable);
        }

        @Override
        protected void onBind(MutableLiveData<String> searchText) {
            // A null LiveData, as in searchClick mode, leaves the search view unbound.
            if (searchText != null) {
                SearchQueryListener.bind(searchView, searchText);
            }
        }
    }

}
