/*
 * Hosts the team list and swaps in team search on request, reacting to named events from
 * MiscViewModel.observeData.
 */
package com.cynolio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cynolio.R;
import com.cynolio.common.activity.BaseActivity;
import com.cynolio.service.viewmodel.MiscViewModel;
import com.cynolio.team.ui.TeamListFragment;
import com.cynolio.team.ui.TeamSearchFragment;

/**
 * 群聊列表。列表打开群聊后发出 "finish"，本页随之关闭；点搜索栏发出 "naviSearch"，换成群搜索（返回键回到列表）。
 */
public class TeamsActivity extends BaseActivity {

    public static void open(Context context) {
        context.startActivity(new Intent(context, TeamsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        replaceFragment(R.id.fragment_container, TeamListFragment.newInstance());
        // Both listeners are bound to this activity's lifecycle, and the payload of each event is
        // ignored.
        getViewModel(MiscViewModel.class).observeData("finish").observe(this, o -> finish());
        getViewModel(MiscViewModel.class).observeData("naviSearch").observe(this,
                o -> replaceFragmentWithBackStack(R.id.fragment_container, TeamSearchFragment.newInstance()));
    }
}
