/*
 * Hosts SetupInfoFragment for editing the avatar and nickname, and closes with a success toast
 * when AccountViewModel's login state emits.
 */
package com.cynolio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cynolio.R;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.common.activity.BaseActivity;
import com.cynolio.register.ui.SetupInfoFragment;
import com.cynolio.service.viewmodel.AccountViewModel;

/**
 * 个人信息：头像与昵称。
 */
public class SetupInfoActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, SetupInfoActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        replaceFragment(R.id.fragment_container, SetupInfoFragment.newInstance());
        // SetupInfoFragment signals the end (avatar and nickname saved) through the login state.
        getViewModel(AccountViewModel.class).getLoginState().observe(this, state -> onSaved());
    }

    /**
     * Runs for any value the login state delivers; the state itself is not read, so each emission
     * while this page observes it shows the toast and finishes.
     */
    private void onSaved() {
        ToastUtils.show(this, R.string.self_info_set_success);
        finish();
    }
}
