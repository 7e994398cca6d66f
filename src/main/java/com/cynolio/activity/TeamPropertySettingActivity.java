/*
 * Edits a team's name on the nickname layout. The current value arrives as an extra, and the title
 * bar's confirm button sends the trimmed text through ContactViewModel.updateFriendInfo. A success
 * toast closes the page; a failure toast keeps it open for another try.
 */
package com.cynolio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.cynolio.R;
import com.cynolio.activity.vm.TeamActivityVM;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.service.response.Result;

/**
 * 修改群属性。type 1 是群名称，也是唯一的调用方所传的类型。
 */
public class TeamPropertySettingActivity extends TeamActivityVM {

    private long teamId;
    private EditText nameInput;

    public static void start(Context context, long teamId, int type, String value) {
        Intent intent = new Intent(context, TeamPropertySettingActivity.class);
        intent.putExtra("data", teamId);
        intent.putExtra("type", type);
        intent.putExtra("value", value);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_nick);
        // The team id travels under the key data, and a missing extra reads as 0.
        teamId = getIntent().getLongExtra("data", 0);
        TitleOptions options = new TitleOptions();
        options.title = getString(R.string.set_team_name);
        options.rightText = getString(R.string.sure);
        initTitle(R.id.tool_bar, options);
        nameInput = findViewById(R.id.regular_team_nickname);
        nameInput.setText(getIntent().getStringExtra("value"));
        // Clears the field only; nothing is sent until the confirm button is tapped.
        findViewById(R.id.content_clear).setOnClickListener(v -> nameInput.setText(""));
    }

    @Override
    protected void onActionClick() {
        // The text is trimmed first, so an entry of only spaces counts as empty and sends nothing.
        String name = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // Each tap sends a fresh request, so tapping twice sends the update twice.
        sessionVM.updateFriendInfo(teamId, name, null, null).observe(this, this::onUpdated);
    }

    private void onUpdated(Result<Boolean> result) {
        if (result.isSuccess()) {
            ToastUtils.show(this, R.string.update_success);
            finish();
        } else {
            ToastUtils.show(this, R.string.update_failed);
        }
    }
}
