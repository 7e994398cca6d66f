/*
 * Lists the members of one session to pick from, either as the full list with a letter index or,
 * when searchMode is set, as a search page driven by the typed keyword. The flag travels through
 * the arguments and is read in onCreate. It then selects the layout and the adapter constructor,
 * and decides whether the title is set and the members observed. Full mode observes
 * sessionService.getMembers for sessionId. Search mode runs sessionService.search for each
 * non-empty text and keeps only the newest stream observed. Both routes end in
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
import com.cynolio.adapter.UserCardListAdapter;
import com.cynolio.base.livedata.SearchQueryListener;
import com.cynolio.base.util.DensityUtils;
import com.cynolio.base.widget.LetterIndexView;
import com.cynolio.common.widget.CommonSearchView;
import com.cynolio.common.widget.CustomToolbar;
import com.cynolio.model.MemberSection;
import com.cynolio.service.model.ActionRequest;
import com.cynolio.pick.base.PickSessionBaseFragment;

/**
 * 群成员筛选
 */
public class PickTeamMemberFragment extends PickSessionBaseFragment {
    /**
     * 10dp converted to pixels once. Passed negated, it places a jumped-to item's top this far
     * above the list's top edge.
     */
    private static final int LETTER_OFFSET = DensityUtils.dp2px(10.0F);

    /**
     * False when there are no arguments or no stored flag, as with the one-argument newInstance.
     */
    private boolean searchMode;

    /**
     * UI
     */
    public CustomToolbar toolbar;
    public RecyclerView recyclerView;
    public LetterIndexView letterIndexView;
    public TextView hitLetterView;

    private UserCardListAdapter adapter;

    /**
     * Letter already handled during the current index touch. It is reset to empty on release, so a
     * repeat is skipped only within one gesture.
     */
    private String lastLetter = "";

    /**
     * Search stream now observed, kept so its observers can be removed before a newer search
     * replaces it.
     */
    private LiveData<MemberSection> searchLiveData;

    public static PickTeamMemberFragment newInstance(ActionRequest request) {
        return newInstance(request, false);
    }

    /**
     * The flag is stored in the arguments, which Android restores on recreation, and is read back
     * in onCreate.
     */
    public static PickTeamMemberFragment newInstance(ActionRequest request, boolean searchMode) {
        PickTeamMemberFragment fragment = new PickTeamMemberFragment();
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
        return inflater.inflate(searchMode ? R.layout.fragment_pick_team_member_search
                : R.layout.fragment_pick_team_member, container, false);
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
        // setupRecyclerView runs inside this call so the adapter exists and the index scrolls the
        // same layout manager the list uses.
        initLetterIndex(setupRecyclerView(recyclerView));

        if (!searchMode) {
            // A zero resource id means the request has no title, so the toolbar is left as
            // inflated.
            int res = getBizTitleRes();
            if (res != 0) toolbar.setTitle(getString(res));
        }

        if (!searchMode) {
            observeMembers();
        }
    }

    @Override
    protected void onSearchTextChanged(String text, boolean immediate) {
        // Empty text clears the list rather than searching, so an emptied box shows no members.
        if (TextUtils.isEmpty(text)) {
            adapter.clearData();
        } else {
            searchMembers(text);
        }
    }

    @Override
    protected void onClearEvent() {
        // The clear event here always asks for the team-member search page, whatever the request
        // type.
        sendPickAction(ActionRequest.ActionType.PickTeamMemberSearch);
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
        // Full mode passes the clear event. Search mode starts from createEmptyData, so the list
        // stays blank until results arrive.
        adapter = !searchMode ? new UserCardListAdapter(
                this,
                getClearEvent(),
                getSessionData()) :
                new UserCardListAdapter(
                        this,
                        getSessionData(),
                        createEmptyData());
        recyclerView.setAdapter(adapter);
        return layoutManager;
    }

    private void initLetterIndex(LinearLayoutManager layoutManager) {
        letterIndexView.setOnTouchingLetterChangedListener(new LetterIndexView.OnTouchingLetterChangedListener() {
            @Override
            public void onLetterChanged(String s) {
                // The bubble shows every touched letter, including repeats that the check below
                // skips.
                hitLetterView.setVisibility(View.VISIBLE);
                hitLetterView.setText(s);
                // Skip when the same letter is touched again
                if (!lastLetter.equals(s)) {
                    lastLetter = s;
                } else {
                    return;
                }
                // This fixed entry jumps to the first row with no offset, without a section
                // lookup.
                if (s.equals("\u2191")) {
                    layoutManager.scrollToPositionWithOffset(0, 0);
                    return;
                }
                // -1 means no section has this letter. The letter is already recorded, so repeats
                // in the same gesture are still ignored.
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

    private void onMembersLoaded(MemberSection result) {
        submitMembers(result);
    }

    private void observeMembers() {
        // sessionId is inherited from the base class. The stream is observed with this fragment as
        // lifecycle owner.
        sessionService.getMembers(sessionId).observe(this, this::onMembersLoaded);
    }

    private void searchMembers(String text) {
        // Removing the older search's observers keeps its late result from replacing the rows of a
        // newer keyword.
        if (searchLiveData != null) {
            searchLiveData.removeObservers(this);
        }
        searchLiveData = sessionService.search(sessionId.longValue(), text);
        searchLiveData.observe(this, this::onSearchResult);
    }

    private void onSearchResult(MemberSection members) {
        // A result that lands after the box was emptied is dropped, so it cannot refill the list
        // onSearchTextChanged cleared.
        if (TextUtils.isEmpty(getKeyword())) {
            //no keyword
            return;
        }
        submitMembers(members);
    }

    private void submitMembers(MemberSection members) {
        adapter.submitResult(members);
    }
}
