/*
 * Abstract base for team screens that loads the friend list into a ContactList and routes badge,
 * state, refresh and user-change signals to overridable hooks. View models are fetched in
 * onViewCreated, so every method that touches them needs the view to exist first. onLoad runs on
 * the refresh signal and on each user id change; it rebuilds the result source through
 * observeResult and hands each list to onResultReady. The badge methods observe or call
 * BadgeViewModel. getTabs lazily builds the tab items, which updateTab later marks with badge
 * counts.
 */
package com.cynolio.team.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.MutableLiveData;

import com.cynolio.base.livedata.LiveDataHelper;
import com.cynolio.common.fragment.TitleBarFragment;
import com.cynolio.model.ContactList;
import com.cynolio.model.FeatureItem;
import com.cynolio.model.IconNaviItem;
import com.cynolio.model.NaviItemFactory;
import com.cynolio.service.entity.FriendContact;
import com.cynolio.service.model.BadgeCount;
import com.cynolio.service.viewmodel.BadgeViewModel;
import com.cynolio.service.viewmodel.ContactViewModel;
import com.cynolio.service.viewmodel.FriendViewModel;
import com.cynolio.viewmodel.SearchViewModel;

import java.util.List;

public abstract class BaseTeamDataFragment extends TitleBarFragment {

    /**
     * Built lazily by getTabs. While it is null, updateTab does nothing.
     */
    private FeatureItem[] tabs;
    private BadgeViewModel badgeViewModel;

    private SearchViewModel viewModel;
    private LiveData<ContactList> resultLive;

    protected FriendViewModel memberService;
    protected ContactViewModel sessionService;

    /**
     * Values that subclasses set here reach onStateChanged.
     */
    protected final MutableLiveData<Integer> stateLive = new MutableLiveData<>();
    /**
     * Each value set here reaches onReload.
     */
    protected final MutableLiveData<Void> refreshLive = new MutableLiveData<>();

    protected void onLoad() {

        observeResult();
    }

    protected final void reloadData() {
        viewModel.reload();
    }

    private LiveData<ContactList> mergeSources() {
        // Maps every emission of the friend list to a fresh ContactList, so the result follows
        // later friend list changes too.
        return Transformations.map(
                memberService.getFriends(),
                BaseTeamDataFragment::buildResult
        );
    }

    private static ContactList buildResult(List<FriendContact> membersList) {
        return ContactList.fromItems(membersList);
    }

    public final LiveData<ContactList> createResultLive(){

        // Anonymous LiveDataHelper.TwoStepLoader started with a null argument. fetchFirst supplies
        // the mapped friend list.
        return new LiveDataHelper.TwoStepLoader<Void, ContactList, FriendContact, ContactList>() {

            @Override
            protected LiveData<ContactList> fetchFirst(Void vo) {
                return mergeSources();
            }

            @Override
            protected ContactList combine(ContactList result, FriendContact archives) {

                // Leaves the list unchanged when either side is null and returns it as given, so a
                // null list stays null.
                if (result != null && archives != null) {
                    result.add(archives);
                }

                return result;
            }

            @Override
            protected LiveData<FriendContact> fetchSecond(ContactList list) {
                return null;
            }

        }.load(null);
    }

    private void onResult(ContactList result) {
        onResultReady(result);
    }

    protected final void observeResult(){
        // Each call builds a new loader and replaces the previous observer.
        if (resultLive != null) {
            resultLive.removeObservers(this);
        }
        resultLive = createResultLive();
        resultLive.observe(this, this::onResult);
    }

    protected final void refreshTeams() {
        // Uses badgeViewModel, so this and the other badge methods work only after onViewCreated
        // has assigned it.
        badgeViewModel.clearBadges();
    }

    private void onMemberChanged(BadgeCount badge){
        onMemberEvent(badge);
    }

    protected final void observeTeamState() {
        // Call once. Each call registers a new observer with the fragment as owner, so calling it
        // twice delivers every badge twice.
        badgeViewModel.getBadges().observe(this, this::onMemberChanged);
    }

    protected final void refreshSource() {
        badgeViewModel.refreshBadges();
    }

    private void onTeamEvent(BadgeCount badge){
        onMemberUpdate(badge);
    }

    protected final void observeEvents() {
        badgeViewModel.getBadgeCount().observe(this, this::onTeamEvent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        memberService = getViewModel(FriendViewModel.class);
        sessionService = getViewModel(ContactViewModel.class);
        viewModel = getViewModel(SearchViewModel.class);
        badgeViewModel = getViewModel(BadgeViewModel.class);

        // These observers use the view lifecycle owner, unlike observeResult and the badge
        // observers, which use the fragment itself.
        memberService.getRefreshSignal().observe(getViewLifecycleOwner(), this::onRefreshSignal);
        stateLive.observe(getViewLifecycleOwner(), this::onStateValue);
        refreshLive.observe(getViewLifecycleOwner(), this::onRefresh);
        memberService.getUserRepo().getUserIdLiveData().observe(getViewLifecycleOwner(), this::onUserChanged);
    }

    private void onRefreshSignal(Void vo){
        onLoad();
    }

    private void onStateValue(Integer state){
        onStateChanged(state);
    }

    private void onRefresh(Void vo){
        onReload();
    }

    private void onUserChanged(Long userId){
        onLoad();
    }


    protected final FeatureItem[] getTabs(){

        if(tabs == null){
            // Built from the ids 1, 7 and 3 in that order, then reused on later calls.
            tabs = NaviItemFactory.createAll(new int[]{1, 7, 3});
        }

        return tabs;
    }

    protected final void updateTab(int key, BadgeCount member){

        if(tabs == null){
            return;
        }

        // Stops at the first tab whose id matches. A matching tab that is not an IconNaviItem
        // stays unchanged, and an unknown key changes nothing.
        for (FeatureItem tab : tabs){
            if(tab.id == key){
                if(tab instanceof IconNaviItem){
                    ((IconNaviItem)tab).member = member;
                }
                return;
            }
        }
    }

    /**
     * Called for every list the current result source emits.
     */
    public abstract void onResultReady(ContactList result);

    protected void onMemberEvent(BadgeCount badge){

    }

    protected void onStateChanged(int state){

    }

    protected void onMemberUpdate(BadgeCount badge){

    }

    protected void onReload(){
    		
    }

    protected final MutableLiveData<Void> getRefreshLive(){
      return null;
    }
}
