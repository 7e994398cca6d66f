package com.cynolio.activity.vm;

import com.cynolio.R;
import com.cynolio.common.activity.BaseActivity;
import com.cynolio.register.ui.PhoneRegisterFragment;
import com.cynolio.service.db.UserDatabase;
import com.cynolio.service.entity.LoginSession;
import com.cynolio.service.session.ServiceManager;
import com.cynolio.service.viewmodel.AccountViewModel;
import com.cynolio.service.viewmodel.SelectionViewModel;
import com.cynolio.trust.HomeFragment;

/**
 * 入口页的视图模型：跟随登录状态，在 sub_container 中显示登录流程或主页。
 */
public abstract class WelcomeActivityVM extends BaseActivity {

    protected AccountViewModel accountViewModel;

    /**
     * Null until the first login status arrives; afterwards the state the shown fragment belongs to.
     */
    private Boolean loggedIn;

    /**
     * True while the main page shown was made when the user database still read closed from a logout: the page
     * reads that state once, so it is made again when the new login's database opens.
     */
    private boolean shownClosed;

    /**
     * Observes the session once; each change between logged in and not logged in swaps the fragment.
     */
    protected void observeViewModel() {
        if (accountViewModel != null) {
            return;
        }
        accountViewModel = getViewModel(AccountViewModel.class);
        accountViewModel.getAuthRepo().getLoginStatus().observe(this, this::onLoginStatus);
        ServiceManager.getInstance().getDatabase().getOpenState().observe(this, this::onDatabaseState);
    }

    private void onDatabaseState(Integer state) {
        if (shownClosed && state == UserDatabase.OpenState.STATE_OPEN) {
            showMainFragment();
        }
    }

    private void onLoginStatus(LoginSession session) {
        // A restored token (status 1, auto login pending) counts as logged in; logout and kick
        // clear the token.
        boolean login = session != null && session.isLogin();
        if (loggedIn != null && loggedIn == login) {
            return;
        }
        loggedIn = login;
        showMainFragment();
    }

    protected boolean isLoggedIn() {
        return loggedIn != null && loggedIn;
    }

    protected void showMainFragment() {
        Integer state = ServiceManager.getInstance().getDatabase().getOpenState().getValue();
        shownClosed = isLoggedIn() && state != null && state == UserDatabase.OpenState.STATE_CLOSED;
        if (isLoggedIn()) {
            replaceFragment(R.id.sub_container, HomeFragment.newInstance());
        } else {
            // The last login's STATE_DONE would push the nickname screen over the new login screen.
            getViewModel(SelectionViewModel.class).getStateLive().setValue(SelectionViewModel.SelectionState.STATE_IDLE);
            replaceFragment(R.id.sub_container, PhoneRegisterFragment.observeState());
        }
    }
}
