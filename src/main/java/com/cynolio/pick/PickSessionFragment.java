/*
 * Multi-select search screen. A tapped friend or team is applied to the shared selection held by
 * the pick service when its checker accepts it, and each row's picked and disabled state is read
 * back from that same selection. Two static ChangeChecker instances, one for friends and one for
 * teams, map an entity to a session key (friend id with type C, team id with type T) and to extra
 * display data. The checkers do the accept, reject and apply work against
 * pickService.getContent(). After every pick the adapter is redrawn so the row states follow the
 * selection.
 */
package com.cynolio.pick;

import com.cynolio.adapter.GlobalSearchAdapter;
import com.cynolio.adapter.GlobalSearchAdapter.SearchSectionListener;
import com.cynolio.adapter.GlobalSearchAdapter.SearchSelector;
import com.cynolio.model.ChangeChecker;
import com.cynolio.service.entity.FriendContact;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.entity.msg.SessionType;
import com.cynolio.service.model.SelectionModel;
import com.cynolio.service.model.SelectionModel.SelectionExtra;
import com.cynolio.service.model.SelectionModel.SessionKey;

public class PickSessionFragment extends PickSearchBaseFragment {


    @Override
    protected GlobalSearchAdapter createAdapter() {
        SearchSectionListener listener = new SearchSectionListener() {
            @Override
            public void onFriendSelected(FriendContact friend) {
                onPickFriend(friend);
            }

            @Override
            public void onTeamSelected(TeamInfo team) {
                onPickTeam(team);
            }

            @Override
            public SearchSelector getSelector() {
                return new SearchSelector() {
                    @Override
                    public boolean isPicked(FriendContact obj) {
                        return sessionCallbackA.accepts(pickService.getContent(), obj);
                    }

                    @Override
                    public boolean isPicked(TeamInfo obj) {
                        return sessionCallbackB.accepts(pickService.getContent(), obj);
                    }

                    @Override
                    public boolean isDisabled(FriendContact obj) {
                        return sessionCallbackA.rejects(pickService.getContent(), obj);
                    }

                    @Override
                    public boolean isDisabled(TeamInfo obj) {
                        return sessionCallbackB.rejects(pickService.getContent(), obj);
                    }
                };
            }
        };
        // The adapter is also kept in adapter2 so the pick handlers can redraw it; the base class
        // stores the returned value too.
        adapter2 = new GlobalSearchAdapter(getContext(), listener, this.contactViewModel);
        return adapter2;
    }

    void onPickFriend(FriendContact friend) {
        sessionCallbackA.applyIfAccepted(pickService.getContent(), friend);
        // Redraws every row so each one asks the selector again for its picked and disabled state.
        adapter2.notifyDataSetChanged();
    }

    void onPickTeam(TeamInfo group) {
        sessionCallbackB.applyIfAccepted(pickService.getContent(), group);
        adapter2.notifyDataSetChanged();
    }

    private GlobalSearchAdapter adapter2;

    /**
     * Static, so one pair of checkers is shared by every instance of this fragment.
     */
    private static final ChangeChecker<FriendContact> sessionCallbackA = new ChangeChecker<FriendContact>(
            c -> toSessionData(c), c -> toSessionKey(c));
    private static final ChangeChecker<TeamInfo> sessionCallbackB = new ChangeChecker<TeamInfo>(
            t -> toTeamSessionData(t), t -> toTeamSessionKey(t));

    /**
     * A null contact maps to SelectionModel.EMPTY rather than null. Example: friend id 42 becomes
     * SessionKey(42, C).
     */
    private static SelectionModel.SelectionKey toSessionData(FriendContact contact) {
        return contact != null ? new SessionKey(contact.getFriendId(), SessionType.C) : SelectionModel.EMPTY;
    }

    /**
     * Extra data for a friend is its mobile, preferred name and name candidates; a null contact
     * gives null.
     */
    private static SelectionExtra toSessionKey(FriendContact contact) {
        return contact != null ? new SelectionExtra(contact.getMobile(), contact.getPreferredName(), contact.getNameCandidates()) : null;
    }

    private static SelectionModel.SelectionKey toTeamSessionData(TeamInfo team) {
        return team != null ? new SessionKey(team.getTid(), SessionType.T) : SelectionModel.EMPTY;
    }

    private static SelectionExtra toTeamSessionKey(TeamInfo team) {
        // For a team, the icon takes the first argument that a friend fills with its mobile, and
        // the team name is both the display name and the sole candidate.
        return team != null ? new SelectionExtra(team.getIcon(), team.getName(), new String[]{team.getName()}) : null;
    }
}
