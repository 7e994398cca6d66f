package com.cynolio.activity.vm;

import com.cynolio.R;
import com.cynolio.common.activity.BaseActivity;
import com.cynolio.register.ui.PhoneRegisterFragment;
import com.cynolio.service.entity.LoginSession;
import com.cynolio.service.viewmodel.AccountViewModel;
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
     * Observes the session once; each change between logged in and not logged in swaps the fragment.
     */
    protected void observeViewModel() {
        if (accountViewModel != null) {
            return;
        }
        accountViewModel = getViewModel(AccountViewModel.class);
        accountViewModel.getAuthRepo().getLoginStatus().observe(this, this::onLoginStatus);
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
        if (isLoggedIn()) {
            replaceFragment(R.id.sub_container, HomeFragment.newInstance());
        } else {
            replaceFragment(R.id.sub_container, PhoneRegisterFragment.observeState());
        }
    }
}
