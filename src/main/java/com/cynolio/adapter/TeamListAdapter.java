/*
 * Builds the team list on a FlaggedListAdapter whose delegate draws each TeamInfo with a
 * TeamInfoViewHolder and adds a footer showing the team count. The searchTrigger argument chooses
 * the extra parts. When it is given, a search header sub-adapter and an empty-teams load state are
 * added. When it is null, only a search-empty state is added as the footer state. The same
 * listener goes to the delegate and to the search header.
 */
package com.cynolio.adapter;

import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.cynolio.R;
import com.cynolio.adapter.base.BaseListAdapter;
import com.cynolio.adapter.base.FlaggedListAdapter;
import com.cynolio.base.search.SearchQuery;
import com.cynolio.common.adpter.CompositeAdapter;
import com.cynolio.common.adpter.ItemViewHolder;
import com.cynolio.common.adpter.OnItemClickListener;
import com.cynolio.item.TeamInfoViewHolder;
import com.cynolio.team.list.EmptyLoadAdapter;
import com.cynolio.team.list.SearchAdapter;
import com.cynolio.team.list.TeamsListCountViewHolder;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.viewmodel.ContactViewModel;

public class TeamListAdapter extends FlaggedListAdapter<TeamInfo> {

    public TeamListAdapter(LifecycleOwner owner, MutableLiveData<Void> searchTrigger,
                           OnItemClickListener<TeamInfo> listener, ContactViewModel viewModel, boolean unread) {
        // With searchTrigger set, the call is (delegate, [search], load state, null); with it
        // null, the call is (delegate, null, null, search-empty). The base therefore gets a header
        // state in one mode and a footer state in the other.
        super(createTeamDelegate(listener, viewModel, unread), searchTrigger != null ? new CompositeAdapter.SubAdapter[]{
                        SearchAdapter.createSearch(searchTrigger, listener)
                } : null,
                searchTrigger != null ? EmptyLoadAdapter.createLoad(R.string.empty_teams) : null,
                searchTrigger == null ? EmptyLoadAdapter.createSearchEmpty() : null);
    }

    private static BaseListAdapter.BaseDelegate<TeamInfo> createTeamDelegate(OnItemClickListener listener,
                                                                             ContactViewModel viewModel, boolean unread) {
        return new BaseDelegate<TeamInfo>(listener, unread) {
            @Override
            protected ItemViewHolder<TeamInfo> createItemHolder(ViewGroup parent) {
                return new TeamInfoViewHolder(parent, null, viewModel);
            }

            @Override
            protected ItemViewHolder<Integer> createFooterHolder(ViewGroup parent) {
                return new TeamsListCountViewHolder(parent, R.string.teams_list_count);
            }

            @Override
            protected void bindItem(ItemViewHolder<TeamInfo> holder, int position, TeamInfo data, SearchQuery query) {
                TeamInfoViewHolder h = (TeamInfoViewHolder) holder;
                h.bindTeam(data, query);
            }
        };
    }
}
