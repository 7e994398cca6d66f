/*
 * Search screen that forwards at once: a tapped friend or team from the search results goes
 * straight to the shared pick service's forward methods, and rows get no selector.
 */
package com.cynolio.pick;

import com.cynolio.adapter.GlobalSearchAdapter;
import com.cynolio.adapter.GlobalSearchAdapter.SearchSectionListener;
import com.cynolio.adapter.GlobalSearchAdapter.SearchSelector;
import com.cynolio.service.entity.FriendContact;
import com.cynolio.service.entity.TeamInfo;

public class PickContactFragment extends PickSearchBaseFragment {

    @Override
    protected GlobalSearchAdapter createAdapter() {
        return new GlobalSearchAdapter(getContext(), new SearchSectionListener() {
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
                return null;
            }
        }, this.contactViewModel);
    }

    void onPickFriend(FriendContact friend) {
        pickService.onForwardMessageTarget(friend);
    }

    void onPickTeam(TeamInfo team) {
        // Teams go through onForwardRecent, while friends go through onForwardMessageTarget.
        pickService.onForwardRecent(team);
    }
}
