/*
 * Picks members of one team in one of two modes, chosen by the searchMode argument. Browse mode
 * shows all members under a title; search mode shows only the members matching the typed keyword.
 * The team id comes from the request through sessionId. Members or search results arrive as
 * ContactSectionList LiveData from TeamMemberVM and go to a FriendAdapter that also reads the
 * shared selection. A letter index on the side jumps the list to a letter's first row, and a clear
 * event sends a PickTeamMemberSearch action to the pick service.
 */
package com.cynolio.pick;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynolio.R;
import com.cynolio.adapter.FriendAdapter;
import com.cynolio.base.livedata.SearchQueryListener;
import com.cynolio.base.util.DensityUtils;
import com.cynolio.base.widget.LetterIndexView;
import com.cynolio.common.widget.CommonSearchView;
import com.cynolio.common.widget.CustomToolbar;
import com.cynolio.model.ContactSectionList;
import com.cynolio.pick.base.PickSessionBaseFragment;
import com.cynolio.service.model.ActionRequest;
import com.cynolio.service.model.ActionRequest.ActionType;
import com.cynolio.viewmodel.TeamMemberVM;

public class PickTeamMemberFragment2 extends PickSessionBaseFragment {
    /**
     * Holds DensityUtils.dp(10) computed once at class load. It is used as a negative offset, so a
     * letter's first row is placed that far above the list's top edge.
     */
    private static final int HEADER_HEIGHT_DP = DensityUtils.dp(10.0F);

    private boolean searchMode;
    /**
     * The letter currently under the finger. Empty means none, so the first touched letter always
     * counts as a change.
     */
    private String currentLetter = "";

    public static PickTeamMemberFragment2 create(ActionRequest biz) {
        return create(biz, false);
    }

    /**
     * The search flag travels in the arguments under searchMode and is read back in onCreate,
     * before onCreateView chooses the layout.
     */
    public static PickTeamMemberFragment2 create(ActionRequest biz, boolean search) {
        PickTeamMemberFragment2 fragment = new PickTeamMemberFragment2();
        Bundle arg = new Bundle();
        putBizToArgs(arg, biz);
        arg.putBoolean("searchMode", search);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Missing arguments or a missing key both mean browse mode.
        searchMode = bundle != null && bundle.getBoolean("searchMode", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both layouts need the ids that initViews looks up; the list, letter index and hit letter
        // view are used in either mode.
        return inflater.inflate(searchMode ? R.layout.fragment_pick_team_member_search : R.layout.fragment_pick_team_member, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }


    public CustomToolbar toolbar;
    public RecyclerView recyclerView;
    public LetterIndexView letterIndexView;
    public TextView hitLetterView;

    private void initViews() {
        toolbar = getView().findViewById(R.id.tool_bar);
        recyclerView = getView().findViewById(R.id.recycler_view);
        letterIndexView = getView().findViewById(R.id.liv_index);
        hitLetterView = getView().findViewById(R.id.hit_letter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Search mode binds the toolbar search box. Browse mode instead titles the toolbar and
        // loads all members, so search results arrive only through onSearchTextChanged.
        if (searchMode) {
            initSearchView();
        }

        //initialize row adapter
        LinearLayoutManager manager = initList(recyclerView);

        initLetterIndex(manager);

        if (!searchMode) {
            int bizTitle = getBizTitleRes();
            if (bizTitle != 0) {
                toolbar.setTitle(getString(bizTitle));
            }
        }

        if (!searchMode) {
            observeTeamMembers();
        }
    }

    @Override
    protected void onSearchTextChanged(String text, boolean selfTriggered) {
        // Runs for the raw and the debounced keyword alike; an empty keyword empties the list.
        if (TextUtils.isEmpty(text)) {
            adapter.clearData();
        } else {
            searchMembers(text);
        }
    }

    @Override
    protected void onClearEvent() {
        // Sends the argument request, re-typed to PickTeamMemberSearch through withType, to the
        // pick service.
        sendPickAction(ActionType.PickTeamMemberSearch);
    }

    private void initSearchView() {
        //initialize search bar
        CommonSearchView searchView = toolbar.findViewById(R.id.search_view);
        SearchQueryListener.bind(searchView, getSearchKeyword());
        searchView.performClick();
    }

    private FriendAdapter adapter;

    private LinearLayoutManager initList(RecyclerView view) {
        LinearLayoutManager mlayoutManager = new LinearLayoutManager(getContext());
        view.setLayoutManager(mlayoutManager);
        // Browse mode passes the clear event so the adapter can raise it. Search mode passes an
        // empty selection from createEmptyData, whose changes rerun the current search.
        adapter = !searchMode ? new FriendAdapter(this, getClearEvent(), getSessionData()) : new FriendAdapter(this, getSessionData(), createEmptyData());
        view.setAdapter(adapter);
        return mlayoutManager;
    }

    private void initLetterIndex(final LinearLayoutManager manager) {
        letterIndexView.setOnTouchingLetterChangedListener(new LetterIndexView.OnTouchingLetterChangedListener() {
            @Override
            public void onLetterChanged(String letter) {
                hitLetterView.setVisibility(View.VISIBLE);
                hitLetterView.setText(letter);
                // Moving the finger over the same letter reports it repeatedly; only a change of
                // letter scrolls.
                if (!currentLetter.equals(letter)) {
                    currentLetter = letter;
                    // The up-arrow entry scrolls to the very top with no offset.
                    if (letter.equals("↑")) {
                        manager.scrollToPositionWithOffset(0, 0);
                    } else {
                        int position = adapter.findPosition(letter);
                        // currentLetter is already updated, so an unmatched letter is not retried
                        // until another letter is touched or the finger is lifted.
                        if (position == -1) {
                            return;
                        }
                        manager.scrollToPositionWithOffset(position, -HEADER_HEIGHT_DP);
                    }
                }
            }

            @Override
            public void onTouchReleased() {
                // Resetting currentLetter lets the next touch on the same letter scroll again.
                hitLetterView.setVisibility(View.INVISIBLE);
                currentLetter = "";
            }
        });
        letterIndexView.setLetters(R.array.letters_fun_at_abc);
    }

    private void onMembersLoaded(@Nullable ContactSectionList members) {
        showMembers(members);
    }

    private void observeTeamMembers() {
        // sessionId is null when the request is not a BaseAction, and it is passed on as it is.
        getViewModel(TeamMemberVM.class).getMembers(sessionId).observe(this, new Observer<ContactSectionList>() {
            @Override
            public void onChanged(@Nullable ContactSectionList users) {
                onMembersLoaded(users);
            }
        });
    }

    private LiveData<ContactSectionList> searchResult;

    private void searchMembers(String query) {
        // Only the latest query stays observed, tied to the fragment lifecycle.
        if (searchResult != null) {
            searchResult.removeObservers(this);
        }
        LiveData<ContactSectionList> result = getViewModel(TeamMemberVM.class).search(sessionId, query);
        searchResult = result;
        result.observe(this, new Observer<ContactSectionList>() {
            @Override
            public void onChanged(@Nullable ContactSectionList contacts) {
                onSearchResult(contacts);
            }
        });
    }

    private void onSearchResult(@Nullable ContactSectionList contacts) {
        // A result that arrives after the keyword was cleared is dropped, so the list that
        // clearData emptied stays empty.
        if (TextUtils.isEmpty(getKeyword())) {
            return;
        }
        showMembers(contacts);
    }

    private void showMembers(ContactSectionList users) {
        adapter.submitResult(users);
    }
}
