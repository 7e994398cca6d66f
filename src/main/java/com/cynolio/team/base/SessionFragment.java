/*
 * Base fragment that turns repository state into abstract UI callbacks such as the net bar, the
 * loading indicator, session updates and content reloads. onViewCreated fetches the view models,
 * and a subclass then calls initObservers. That method registers some observers with
 * observeForever and binds others to this fragment's lifecycle. The observeForever ones are kept
 * in fields, so onDestroy can remove the same instances.
 */
package com.cynolio.team.base;

import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.cynolio.base.util.Logger;
import com.cynolio.common.fragment.TitleBarFragment;
import com.cynolio.service.entity.LoginSession;
import com.cynolio.service.entity.RecentContact;
import com.cynolio.service.entity.msg.SessionType;
import com.cynolio.service.model.StringPair;
import com.cynolio.service.repo.MessageRepo;
import com.cynolio.service.repo.TeamRepo;
import com.cynolio.service.viewmodel.BadgeViewModel;
import com.cynolio.service.viewmodel.ContactViewModel;
import com.cynolio.service.viewmodel.SessionViewModel;

import java.util.List;

/**
 * 处理一些状态变更逻辑
 */
public abstract class SessionFragment extends TitleBarFragment {
    
    private static final Handler mainHandler = new Handler();
    protected SessionViewModel repositories;
    /**
     * Stays true until the first login status other than status 2 is seen; that first one does not
     * show the net bar.
     */
    private boolean firstLoginState = true;
    protected BadgeViewModel chatViewModel;
    protected ContactViewModel userViewModel;
    /**
     * Method references are stored once so that removeObserver in onDestroy gets the very object
     * that was registered.
     */
    Observer<LoginSession> loginStateObserver = this::handleLoginState;
    Observer<RecentContact> sessionObserver = this::dispatchSession;
    Observer<Pair<Long, String>> notificationObserver = this::dispatchNotification;
    Observer<SessionType> sessionTypeObserver = this::handleSessionType;
    
    protected abstract void onSessionUpdated(RecentContact session);
    protected abstract void onNotify(Long ts, String msg);
    
    protected abstract void setNetBarVisible(boolean visible);
    protected abstract void setLoadingVisible(boolean visible);
    protected abstract void onSessionTypeChanged();
    protected abstract void reloadContent();
    
    protected final void runDelayed(Runnable runnable, long delay) {
        // The fragment may be detached by the time the delay ends, so runIfAdded checks isAdded
        // when the task runs, not when it is posted.
        mainHandler.postDelayed(() -> runIfAdded(runnable), delay);
    }
    
    private void runIfAdded(Runnable runnable) {
        if (!isAdded())
            return;
        runnable.run();
    }
    
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        repositories = getViewModel(SessionViewModel.class);
        chatViewModel = getViewModel(BadgeViewModel.class);
        userViewModel = getViewModel(ContactViewModel.class);
    }
    
    public SessionViewModel getRepositories() {
        return repositories;
    }
    
    public TeamRepo getTeamRepo() {
        return repositories.getTeamRepo();
    }
    
    public LiveData<StringPair> getSessionDetail(RecentContact session) {
        return repositories.loadSessionTitle(session);
    }
    
    protected void initObservers() {
        // Must run after onViewCreated, since every observe step reads repositories; a fragment
        // that is not added registers nothing.
        if (!isAdded())
            return;
        
        observeMessageRepo();
        observeSyncStatus();
        observeListChanges();
        observeSyncTime();
        observeLoading();
        observeLoginState();
    }
    
    private void handleLoginState(LoginSession loginSession) {
        // Status 2 hides the net bar, and any other status or null shows it, except the first such
        // one. The sequence null, 2, 0 shows nothing for null, hides on 2 and shows on 0.
        if (loginSession != null && loginSession.status == 2) {
            Logger.log("ObserveLoginState", "hide net bar");
            setNetBarVisible(false);
        }
        else {
            Logger.log("ObserveLoginState", "show net bar first=" + firstLoginState);
            if (firstLoginState) {
                // 首次状态不显示 net bar
                firstLoginState = false;
            }
            else {
                setNetBarVisible(true);
            }
        }
    }
    
    private void observeLoginState() {
        repositories.getAuthRepo().getLoginStatus().observeForever(loginStateObserver);
    }
    
    private void dispatchSession(RecentContact session) {
        onSessionUpdated(session);
    }
    
    private void dispatchNotification(Pair msg) {
        onNotify((Long) msg.first, (String) msg.second);
    }
    
    private void handleSessionType(SessionType type) {
        if (type == null)
            return;
        // Only SessionType.T triggers the callback; null and other types are ignored.
        if (type == SessionType.T) {
            onSessionTypeChanged();
        }
    }
    
    private void observeMessageRepo() {
        MessageRepo messageRepo = repositories.getMessageRepo();
        if (messageRepo == null)
            return;
        
        messageRepo.getCurrentSession().observeForever(sessionObserver);
        messageRepo.getSessionResets().observeForever(notificationObserver);
        // Each emission from getSessionIndexes shows the loading indicator; handleLoading,
        // onSyncTimeChanged and onSyncStarted hide it. This observer is lifecycle-bound, so
        // onDestroy does not remove it.
        messageRepo.getSessionIndexes().observe(this, this::onNotificationReceived);
        messageRepo.getSessionTypeChanged().observeForever(sessionTypeObserver);
    }
    
    private void onNotificationReceived(Pair data) {
        setLoadingVisible(true);
    }
    
    protected void observeLoading() {
        if (!isAdded())
            return;
        
        MessageRepo messageRepo = repositories.getMessageRepo();
        if (messageRepo == null)
            return;
        messageRepo.getDraftChanged().observe(this, this::handleLoading);
    }
    
    private void handleLoading(Boolean loading) {
        // Only a non-null true from getDraftChanged hides the loading indicator; false and null
        // leave it as it is.
        if (loading != null && loading) {
            setLoadingVisible(false);
        }
    }
    
    private void observeSyncTime() {
        repositories.getUserRepo().getUserIdLiveData().observe(this, this::onSyncTimeChanged);
    }
    
    private void onSyncTimeChanged(Long ts) {
        // A null value is skipped, unlike onSyncStarted below, which hides the indicator on any
        // emission.
        if (ts == null)
            return;
        setLoadingVisible(false);
    }
    
    private void onSyncStarted(Long ts) {
        setLoadingVisible(false);
    }
    
    private void observeSyncStatus() {
        repositories.getFriendRepo().getNewFriendIdLive().observe(this, this::onSyncStarted);
    }
    
    private void observeListChanges() {
        repositories.getTeamRepo().getTeams().observe(this, this::onListChanged);
    }
    
    private void onListChanged(List ls) {
        reloadContent();
    }
    
    // 通知 badge state
    protected void updateChatState(int pos, boolean changed) {
        // Forwards to chatViewModel, which is set in onViewCreated.
        chatViewModel.setBadge(pos, changed);
    }
    
    /**
     * Removes only the observeForever registrations; lifecycle-bound observers detach by
     * themselves. If repositories was never set in onViewCreated, nothing was registered.
     */
    @Override
    public void onDestroy() {
        if (repositories == null) {
            super.onDestroy();
            return;
        }
        // Removed even if initObservers never ran; LiveData.removeObserver does nothing for an
        // observer it does not hold.
        repositories.getAuthRepo().getLoginStatus().removeObserver(loginStateObserver);
        
        MessageRepo messageRepo = repositories.getMessageRepo();
        // Uses the same null check as observeMessageRepo, since nothing was registered when the
        // repo was missing.
        if (messageRepo != null) {
            messageRepo.getCurrentSession().removeObserver(sessionObserver);
            messageRepo.getSessionResets().removeObserver(notificationObserver);
            messageRepo.getSessionTypeChanged().removeObserver(sessionTypeObserver);
        }
        super.onDestroy();
    }
}
