/*
 * Shows recent sessions under a search row, feature rows and a title header, and reports a tapped
 * session's friend or team to an OnSessionClickListener. Unlike SessionAdapter, it keeps no
 * selection state and never redraws itself on selection changes. Rows are plain SessionInfoHolder
 * views bound with bindData, and the footer shows a count through SessionCountViewHolder.
 */
package com.cynolio.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.cynolio.R;
import com.cynolio.adapter.base.BaseListAdapter.BaseDelegate;
import com.cynolio.adapter.base.FlaggedListAdapter;
import com.cynolio.base.search.SearchQuery;
import com.cynolio.common.adpter.CompositeAdapter.SubAdapter;
import com.cynolio.common.adpter.ItemViewHolder;
import com.cynolio.common.adpter.OnItemClickListener;
import com.cynolio.item.SessionInfoHolder;
import com.cynolio.team.list.EmptyLoadAdapter;
import com.cynolio.team.list.HeaderAdapter;
import com.cynolio.team.list.SearchAdapter;
import com.cynolio.team.list.SessionCountViewHolder;
import com.cynolio.team.list.SessionListAdapter;
import com.cynolio.model.FeatureItem;
import com.cynolio.service.entity.FriendContact;
import com.cynolio.service.entity.SessionItem;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.viewmodel.ContactViewModel;

public class SessionSelectAdapter extends FlaggedListAdapter<SessionItem> {

    /**
     * Receives the non-null friend or team of a tapped session. Null sides are filtered out before
     * these methods are called.
     */
    public interface OnSessionClickListener {
        void onFriendClick(@NonNull FriendContact user);
        void onTeamClick(@NonNull TeamInfo team);
    }

    /**
     * The loading header is sized from the feature count (null gives 0) and there is no footer. No
     * LifecycleOwner is needed, because nothing is observed.
     */
    public SessionSelectAdapter(@NonNull ContactViewModel viewModel, @NonNull MutableLiveData<Void> onSearch,
                          @Nullable FeatureItem[] features, @Nullable MutableLiveData<Integer> countData,
                          @NonNull String title, @NonNull OnSessionClickListener listener) {
        super(buildAdapter(viewModel, listener),
            new SubAdapter[]{
                SearchAdapter.createSearch(onSearch),
                new SessionListAdapter(features, countData),
                new HeaderAdapter(title)
            },
            EmptyLoadAdapter.createLoad(features != null ? features.length : 0, R.string.empty_recent_sessions),
            null
        );
    }

    private static BaseDelegate<SessionItem> buildAdapter(
            @NonNull ContactViewModel viewModel, @NonNull OnSessionClickListener listener) {
        // The item delegate gets the click listener from getOffset, so taps reach the listener.
        return new BaseDelegate<SessionItem>(getOffset(listener)) {

            @Override
            protected ItemViewHolder<SessionItem> createItemHolder(ViewGroup parent) {
                return new SessionInfoHolder(parent, viewModel);
            }

            @Override
            protected ItemViewHolder<Integer> createFooterHolder(ViewGroup parent) {
                return new SessionCountViewHolder(parent);
            }

            @Override
            protected void bindItem(ItemViewHolder<SessionItem> holder, int position, SessionItem data, SearchQuery keywords) {
                // Binds the whole SessionItem. The search keywords are not passed to the holder.
                holder.bindData(data);
            }

        };
    }

    /**
     * Builds the click listener that forwards a tapped session's friend or team to listener.
     */
    private static OnItemClickListener getOffset(@NonNull OnSessionClickListener listener) {
        return new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object item) {
                // Only SessionItem taps are forwarded. Header, search and feature rows do nothing.
                if (item instanceof SessionItem) {
                    SessionItem sessionItem = (SessionItem) item;
                    FriendContact friend = sessionItem.getFriend();
                    TeamInfo team = sessionItem.getTeam();
                    // The two checks are independent. A session holding both a friend and a team
                    // fires onFriendClick and then onTeamClick.
                    if (friend != null) {
                        listener.onFriendClick(friend);
                    }
                    if (team != null) {
                        listener.onTeamClick(team);
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View view, int position, Object item) {
                return false; // not consumed.
            }
        };
    }

}
