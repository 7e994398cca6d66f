/*
 * Shows recent sessions as pickable rows under a search row, feature rows and a title header; each
 * session may carry a friend, a team or both. Two ChangeChecker instances map friends and teams to
 * SessionKey values tagged with SessionType.C or SessionType.T, plus the extra data kept with a
 * pick. PickableSessionInfoHolder receives the selection and both checkers, so it can draw its own
 * pick state. The click listener applies a tapped session's friend and team to the selection, and
 * every emission of getMultiChanges rebinds the whole list.
 */
package com.cynolio.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.cynolio.R;
import com.cynolio.adapter.base.BaseListAdapter.BaseDelegate;
import com.cynolio.adapter.base.FlaggedListAdapter;
import com.cynolio.base.search.SearchQuery;
import com.cynolio.common.adpter.CompositeAdapter.SubAdapter;
import com.cynolio.common.adpter.ItemViewHolder;
import com.cynolio.common.adpter.OnItemClickListener;
import com.cynolio.item.PickableSessionInfoHolder;
import com.cynolio.team.list.EmptyLoadAdapter;
import com.cynolio.team.list.HeaderAdapter;
import com.cynolio.team.list.SearchAdapter;
import com.cynolio.team.list.SessionCountViewHolder;
import com.cynolio.team.list.SessionListAdapter;
import com.cynolio.model.ChangeChecker;
import com.cynolio.model.FeatureItem;
import com.cynolio.service.entity.FriendContact;
import com.cynolio.service.entity.SessionItem;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.entity.msg.SessionType;
import com.cynolio.service.model.SelectionModel;
import com.cynolio.service.viewmodel.ContactViewModel;

public class SessionAdapter extends FlaggedListAdapter<SessionItem> {

    /**
     * Friend side of a session: the key comes from toSessionModel and the extra from
     * setClickListeners. It is shared with every PickableSessionInfoHolder.
     */
    private static final ChangeChecker<FriendContact> userConverter = new ChangeChecker<>(
            r -> toSessionModel(r), r -> setClickListeners(r));
    /**
     * Team side of a session: the key comes from toTeamModel and the extra from toTeamSummary.
     */
    private static final ChangeChecker<TeamInfo> teamConverter = new ChangeChecker<>(
            r -> toTeamModel(r), r -> toTeamSummary(r));

    /**
     * Tags the friend id with SessionType.C. A null friend maps to SelectionModel.EMPTY.
     */
    private static SelectionModel.SelectionKey toSessionModel(FriendContact contact) {
        return contact != null ? new SelectionModel.SessionKey(contact.getFriendId(), SessionType.C) : SelectionModel.EMPTY;
    }

    /**
     * Extra for a friend pick: mobile, preferred name and name candidates. It returns null for a
     * null friend.
     */
    private static SelectionModel.SelectionExtra setClickListeners(FriendContact contact) {
        return contact != null ? new SelectionModel.SelectionExtra(contact.getMobile(), contact.getPreferredName(), contact.getNameCandidates()) : null;
    }

    /**
     * Tags the team id from getTid() with SessionType.T. A null team maps to SelectionModel.EMPTY.
     */
    private static SelectionModel.SelectionKey toTeamModel(TeamInfo team) {
        return team != null ? new SelectionModel.SessionKey(team.getTid(), SessionType.T) : SelectionModel.EMPTY;
    }

    /**
     * A team's extra uses its icon in the slot a friend fills with a mobile number, and its name
     * as both the display name and the only name candidate.
     */
    private static SelectionModel.SelectionExtra toTeamSummary(TeamInfo team) {
        return team != null ? new SelectionModel.SelectionExtra(team.getIcon(), team.getName(), new String[]{team.getName()}) : null;
    }

    /**
     * The loading header is sized from the feature count: for example, two features give
     * createLoad(2, ...) and null gives 0. No footer is used.
     */
    public SessionAdapter(@NonNull LifecycleOwner lifecycleOwner,
                          @NonNull ContactViewModel viewModel, @NonNull MutableLiveData<Void> onSearch,
                          @Nullable FeatureItem[] features, @Nullable MutableLiveData<Integer> countData,
                          @NonNull String title, @NonNull SelectionModel selection) {
        super(buildAdapter(viewModel, selection),
            new SubAdapter[]{
                SearchAdapter.createSearch(onSearch),
                new SessionListAdapter(features, countData),
                new HeaderAdapter(title)
            },
            EmptyLoadAdapter.createLoad(features != null ? features.length : 0, R.string.empty_recent_sessions),
            null
        );
        // Registered after super so that notifyDataSetChanged() runs on a fully built adapter. Each selection
        // change redraws the pick states.
        selection.getMultiChanges().observe(lifecycleOwner, this::refresh);
    }

    /**
     * Ignores the emitted value. A change may affect any row's pick state, so every row is
     * rebound.
     */
    private void refresh(Object any) {
        notifyDataSetChanged();
    }

    private static BaseDelegate<SessionItem> buildAdapter(
            @NonNull ContactViewModel viewModel, @NonNull SelectionModel selection) {
        return new BaseDelegate<SessionItem>(buildClickListener(selection)) {

            @Override
            protected ItemViewHolder<SessionItem> createItemHolder(ViewGroup parent) {
                // Both checkers go to the holder, so it can work out the pick state itself for
                // whichever side the session carries.
                return new PickableSessionInfoHolder(parent, viewModel, selection, userConverter, teamConverter);
            }

            @Override
            protected ItemViewHolder<Integer> createFooterHolder(ViewGroup parent) {
                return new SessionCountViewHolder(parent);
            }

            @Override
            protected void bindItem(ItemViewHolder<SessionItem> holder, int position, SessionItem data, SearchQuery keywords) {
                // Binding passes only the item. The search keywords are not used for these rows.
                holder.bindData(data);
            }

        };
    }

    private static OnItemClickListener buildClickListener(@NonNull SelectionModel selection) {
        return new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object item) {
                // Taps on anything other than a SessionItem, such as header or feature rows, are
                // ignored.
                if (item instanceof SessionItem) {
                    SessionItem sessionItem = (SessionItem) item;
                    FriendContact friend = sessionItem.getFriend();
                    TeamInfo team = sessionItem.getTeam();
                    // Both checks run independently. A session that carries both a friend and a
                    // team applies the friend first, then the team.
                    if (friend != null) {
                        userConverter.applyIfAccepted(selection, friend);
                    }
                    if (team != null) {
                        teamConverter.applyIfAccepted(selection, team);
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
