/*
 * Shows a friend list to pick from, either as the full list with a letter index or, when built
 * with searchMode, as a search page whose rows follow the typed keyword. newInstance stores the
 * request and the flag in the arguments, and onCreate reads the flag back. The flag then chooses
 * the layout and the adapter constructor, and decides whether the title is set and the friend list
 * observed. The full mode observes teamService.getFriends. Search mode starts a teamService.search
 * for each non-empty text and keeps only the newest stream observed. Both paths end in
 * adapter.submitResult.
 */
package com.cynolio.pick;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.lifecycle.LiveData;

import com.cynolio.R;
import com.cynolio.adapter.ContactAdapter;
import com.cynolio.base.livedata.SearchQueryListener;
import com.cynolio.base.util.DensityUtils;
import com.cynolio.base.widget.LetterIndexView;
import com.cynolio.common.widget.CommonSearchView;
import com.cynolio.common.widget.CustomToolbar;
import com.cynolio.model.ContactList;
import com.cynolio.service.model.ActionRequest;
import com.cynolio.pick.base.PickTeamSelectBaseFragment;

public class PickFriendFragment extends PickTeamSelectBaseFragment {
    /**
     * 10dp converted to pixels once, when the class loads. Passing it negated to
     * scrollToPositionWithOffset places the target item's top this many pixels above the list's
     * top edge.
     */
    private static final int LETTER_OFFSET = DensityUtils.dp2px(10.0F);

    /**
     * False when there are no arguments or no stored flag, which is what the one-argument
     * newInstance produces.
     */
    private boolean searchMode;

    /**
     * UI
     */
    public CustomToolbar toolbar;
    public RecyclerView recyclerView;
    public LetterIndexView letterIndexView;
    public TextView hitLetterView;

    private ContactAdapter adapter;

    /**
     * Letter already acted on during the current index touch. Empty between gestures, so the first
     * letter of a touch is always handled.
     */
    private String lastLetter = "";

    /**
     * Search stream now observed. It is kept so its observers can be removed before the next
     * search replaces it.
     */
    private LiveData<ContactList> searchLiveData;


    public static PickFriendFragment newInstance(ActionRequest request) {
        return newInstance(request, false);
    }

    /**
     * The flag is kept in the arguments bundle, which Android restores when it recreates the
     * fragment, and onCreate reads it from there.
     */
    public static PickFriendFragment newInstance(ActionRequest request, boolean searchMode) {
        PickFriendFragment fragment = new PickFriendFragment();
        Bundle bundle = new Bundle();
        putBizToArgs(bundle, request);
        bundle.putBoolean("searchMode", searchMode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        searchMode = arguments != null && arguments.getBoolean("searchMode", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(searchMode ? R.layout.fragment_pick_friend_search
                : R.layout.fragment_pick_friend, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews();
    }

    private void findViews() {
        toolbar = (CustomToolbar) getView().findViewById(R.id.tool_bar);
        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);
        letterIndexView = (LetterIndexView) getView().findViewById(R.id.liv_index);
        hitLetterView = (TextView) getView().findViewById(R.id.hit_letter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (searchMode) {
            initSearchView();
        }

        // setupRecyclerView runs inside this call so the adapter field is set and the letter index
        // captures the same layout manager it configured.
        initLetterIndex(setupRecyclerView(recyclerView));

        if (!searchMode) {
            // A zero resource id means the request carries no title, so the toolbar is left as
            // inflated.
            int res = getBizTitleRes();
            if (res != 0) toolbar.setTitle(getString(res));
        }

        if (!searchMode) {
            observeFriends();
        }
    }

    @Override
    protected void onSearchTextChanged(String text, boolean immediate) {
        // Empty text clears the list instead of searching, so emptying the box shows nothing
        // rather than every friend.
        if (TextUtils.isEmpty(text)) {
            adapter.clearData();
        } else {
            searchFriends(text);
        }
    }

    @Override
    protected void onClearEvent() {
        // Requests of type AtFriend ask for the PickSearch page; every other request asks for
        // PickFriendSearch.
        sendPickAction(isAtFriendMode() ? ActionRequest.ActionType.PickSearch : ActionRequest.ActionType.PickFriendSearch);
    }

    private boolean isAtFriendMode() {
        return getCurrentBiz().getType() == ActionRequest.ActionType.AtFriend;
    }

    private void initSearchView() {
        CommonSearchView searchView = (CommonSearchView) toolbar.findViewById(R.id.search_view);
        SearchQueryListener.bind(searchView, getSearchKeyword());
        // Runs the search view's own click handling at once, as if the user had tapped it.
        searchView.performClick();
    }

    private LinearLayoutManager setupRecyclerView(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The full list gets the clear and action events and the allowed pick types. Search mode
        // gets the session data and the list from createEmptyData, so it shows nothing until a
        // keyword produces results.
        adapter = !searchMode ? new ContactAdapter(this, getClearEvent(),
                getTeamPickTypes(), getActionEvent(), getSessionData()) :
                new ContactAdapter(this, getSessionData(), createEmptyData());
        recyclerView.setAdapter(adapter);
        return layoutManager;
    }

    private void initLetterIndex(LinearLayoutManager layoutManager) {
        letterIndexView.setOnTouchingLetterChangedListener(new LetterIndexView.OnTouchingLetterChangedListener() {
            @Override
            public void onLetterChanged(String s) {
                // The bubble shows every touched letter, including repeats that are skipped just
                // below.
                hitLetterView.setVisibility(View.VISIBLE);
                hitLetterView.setText(s);
                // lastLetter is reset on release, so only a repeated letter within one gesture
                // is skipped.
                if (!lastLetter.equals(s)) {
                    lastLetter = s;
                } else {
                    return;
                }
                // This fixed entry jumps to the first row with no offset instead of looking up a
                // section.
                if (s.equals("\u2191")) {
                    layoutManager.scrollToPositionWithOffset(0, 0);
                    return;
                }
                // findPosition returns -1 when no section matches. The letter is already stored in
                // lastLetter, so touching it again in the same gesture still does nothing.
                final int position = adapter.findPosition(s);
                if (position == -1) return;

                layoutManager.scrollToPositionWithOffset(position, -LETTER_OFFSET);
            }

            @Override
            public void onTouchReleased() {
                hitLetterView.setVisibility(View.INVISIBLE);
                lastLetter = "";
            }
        });
        letterIndexView.setLetters(R.array.letters_fun_at_abc);
    }

    private void onFriendsLoaded(ContactList result) {
        submitFriends(result);
    }

    private void observeFriends() {
        teamService.getFriends().observe(this, this::onFriendsLoaded);
    }

    private void searchFriends(String text) {
        // Detaching the older search first stops its later result from overwriting the rows of a
        // newer keyword.
        if (searchLiveData != null) {
            searchLiveData.removeObservers(this);
        }
        searchLiveData = teamService.search(text);
        searchLiveData.observe(this, this::onSearchResult);
    }

    private void onSearchResult(ContactList list) {
        // A result that arrives after the box was emptied is dropped, so it cannot refill the list
        // that onSearchTextChanged cleared.
        if (TextUtils.isEmpty(getKeyword())) {
            //no keyword
            return;
        }
        submitFriends(list);
    }

    private void submitFriends(ContactList list) {
        adapter.submitResult(list);
    }
}
