/*
 * Lists TeamInfo rows and hands a tapped team to a TeamPickListener. The delegate from
 * buildAdapter creates TeamInfoViewHolder rows bound with the search keywords, and a count footer.
 * FlaggedListAdapter receives no extra leading rows, a loading header using the empty-teams text,
 * and a search-empty footer.
 */
package com.cynolio.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.cynolio.R;
import com.cynolio.adapter.base.BaseListAdapter.BaseDelegate;
import com.cynolio.adapter.base.FlaggedListAdapter;
import com.cynolio.base.search.SearchQuery;
import com.cynolio.common.adpter.ItemViewHolder;
import com.cynolio.common.adpter.OnItemClickListener;
import com.cynolio.item.TeamInfoViewHolder;
import com.cynolio.team.list.EmptyLoadAdapter;
import com.cynolio.team.list.SessionCountViewHolder;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.viewmodel.ContactViewModel;

public class TeamAdapter extends FlaggedListAdapter<TeamInfo> {

    public TeamAdapter(@NonNull TeamPickListener pickListener, @NonNull ContactViewModel viewModel) {
        // Passes null for the leading sub-adapters. The header shows loading or the empty-teams
        // text, and the footer covers the empty search result.
        super(buildAdapter(pickListener, viewModel), null,
                EmptyLoadAdapter.createLoad(R.string.empty_teams), EmptyLoadAdapter.createSearchEmpty());
    }

    private static BaseDelegate<TeamInfo> buildAdapter(
            @NonNull TeamPickListener pickListener, @NonNull ContactViewModel viewModel) {
        return new BaseDelegate<TeamInfo>(getOffset(pickListener)) {

            @Override
            protected ItemViewHolder<TeamInfo> createItemHolder(ViewGroup parent) {
                // The holder gets no LifecycleOwner, only the viewModel.
                return new TeamInfoViewHolder(parent, null, viewModel);
            }

            @Override
            protected ItemViewHolder<Integer> createFooterHolder(ViewGroup parent) {
                return new SessionCountViewHolder(parent);
            }

            @Override
            protected void bindItem(ItemViewHolder<TeamInfo> holder, final int position, TeamInfo data,
                                    SearchQuery keywords) {
                ((TeamInfoViewHolder) holder).bindTeam(data, keywords);
            }

        };
    }

    /**
     * Builds the click listener that reports a tapped team to pickListener.
     */
    private static OnItemClickListener getOffset(@NonNull TeamPickListener pickListener) {
        return new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object item) {
                // Only TeamInfo items reach done(), so header and footer taps are ignored.
                if (item instanceof TeamInfo) {
                    pickListener.done((TeamInfo) item);
                }
            }

            @Override
            public boolean onItemLongClick(View view, int position, Object item) {
                return false; // not consumed.
            }
        };
    }

    /**
     * Receives the team a user tapped. It is never called with null.
     */
    public interface TeamPickListener {
        void done(@NonNull TeamInfo team);
    }

}
