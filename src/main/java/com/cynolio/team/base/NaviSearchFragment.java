/*
 * Base fragment that wires search and badge data to subclass hooks. In onViewCreated it fetches
 * its view models, forwards each searchKeyword value to onSearchResult, forwards badge counts to
 * onTeamUpdated and asks for a badge refresh.
 */
package com.cynolio.team.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.cynolio.common.fragment.TitleBarFragment;
import com.cynolio.service.model.BadgeCount;
import com.cynolio.service.viewmodel.BadgeViewModel;
import com.cynolio.service.viewmodel.ContactViewModel;
import com.cynolio.service.viewmodel.MiscViewModel;

// 可处理导航搜索
public class NaviSearchFragment extends TitleBarFragment {
    
    protected ContactViewModel userViewModel;
    protected MiscViewModel navigationViewModel;
    private BadgeViewModel chatViewModel;
    private final MutableLiveData<String> searchKeyword = new MutableLiveData<>();
    
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        userViewModel = getViewModel(ContactViewModel.class);
        // This model comes from getActivityViewModel, unlike the other two, which come from
        // getViewModel.
        navigationViewModel = getActivityViewModel(MiscViewModel.class);
        chatViewModel = getViewModel(BadgeViewModel.class);
        searchKeyword.observe(getViewLifecycleOwner(), this::onSearchTextChanged);
        
        // observeTeams and refreshSessions use chatViewModel, so they must run after it is
        // assigned above; the same holds for subclasses calling these final methods.
        observeTeams();
        refreshSessions();
    }
    
    private void onSearchTextChanged(String key) {
        onSearchResult(key);
    }
    
    protected final void refreshSessions() {
        chatViewModel.refreshBadges();
    }
    
    protected final void observeTeams() {
        chatViewModel.getBadgeCount().observe(getViewLifecycleOwner(), this::onTeamChanged);
    }
    
    private void onTeamChanged(BadgeCount badgeCount) {
        onTeamUpdated(badgeCount);
    }
    
    protected final MutableLiveData<String> getSearchKeyword() {
        return searchKeyword;
    }
    
    protected final MutableLiveData<Void> getNaviSearchTrigger() {
        // Reads the entry keyed "naviSearch" from navigationViewModel, so it works only after
        // onViewCreated has set that field.
        return navigationViewModel.getMutableData("naviSearch");
    }
    
    protected void onSearchResult(String key) {
    
    }
    
    protected void onTeamUpdated(BadgeCount badgeCount) {
    
    }
}
