/*
 * Reuses the business-card layout to show the signed-in user's own card. onCreate hides the friend
 * and team action views, then fills in the avatar, nickname and ID from AccountViewModel. Tapping
 * the nickname opens ModifyNickActivity.
 */
package com.cynolio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cynolio.R;
import com.cynolio.common.activity.TitleActivity;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.service.viewmodel.AccountViewModel;
import com.cynolio.widget.CharacterImageView;

/**
 * 自己的名片：头像、昵称与 ID，不带好友操作；点昵称改昵称。
 */
public class SelfBusinessActivity extends TitleActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, SelfBusinessActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_card);
        TitleOptions options = new TitleOptions();
        options.title = getString(R.string.detail_info2);
        initTitle(R.id.tool_bar, options);
        // These views belong to someone else's card; hiding them leaves only the profile part of
        // the shared layout.
        for (int id : new int[]{R.id.alias, R.id.add_star, R.id.add_black, R.id.op_layout, R.id.add_friend,
                R.id.delete, R.id.team_op_layout}) {
            findViewById(id).setVisibility(View.GONE);
        }
        // The same accessors MeFragment shows the signed-in user with.
        AccountViewModel viewModel = getViewModel(AccountViewModel.class);
        ((CharacterImageView) findViewById(R.id.head_icon)).setAvatar(viewModel.getUserName(), viewModel.getAvatar());
        ((TextView) findViewById(R.id.nick_tv)).setText(viewModel.getUserName());
        // The values are read once in onCreate, so a nickname changed on the next screen appears
        // only when this page is created again.
        findViewById(R.id.nick_tv).setOnClickListener(v -> ModifyNickActivity.start(this));
        ((TextView) findViewById(R.id.id_tv)).setText("ID:" + viewModel.getAccountId());
    }
}
