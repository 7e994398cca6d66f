/*
 * Shows the settings list and routes its three entries through one click handler. Feedback and
 * language open their own screens, while logout first asks for confirmation. Only a confirmed
 * dialog calls the auth repository's logout and closes this page.
 */
package com.cynolio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cynolio.R;
import com.cynolio.common.activity.TitleActivity;
import com.cynolio.common.dialog.DialogUtils;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.service.viewmodel.AccountViewModel;

/**
 * 设置：意见反馈、多语言、退出登录。
 */
public class SettingsActivity extends TitleActivity implements View.OnClickListener {

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        TitleOptions options = new TitleOptions();
        options.title = getString(R.string.settings);
        initTitle(R.id.tool_bar, options);
        findViewById(R.id.feed_back).setOnClickListener(this);
        findViewById(R.id.language).setOnClickListener(this);
        findViewById(R.id.logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id; only the three views registered in onCreate have this activity
        // as their listener.
        switch (v.getId()) {
            case R.id.feed_back:
                FeedbackActivity.start(this);
                break;
            case R.id.language:
                MultiLanguageActivity.start(this);
                break;
            case R.id.logout:
                DialogUtils.confirm(this, null, "确定退出登录？").observe(this, this::onLogoutConfirmed);
                break;
            default:
                break;
        }
    }

    /**
     * The logged-out session (status 3) ends it in ServiceManager, which brings the welcome screen
     * back with the login.
     */
    private void onLogoutConfirmed(Boolean confirmed) {
        // Null as well as false counts as cancelling, so logout runs only on an explicit yes.
        if (confirmed == null || !confirmed) {
            return;
        }
        getViewModel(AccountViewModel.class).getAuthRepo().logout();
        // Finishing right after logout takes the settings page off the back stack.
        finish();
    }
}
