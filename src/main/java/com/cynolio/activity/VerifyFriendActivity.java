/*
 * Collects a verification message and an alias for a friend request. When the title bar's send
 * button is tapped, it sends them with the target account and source through
 * FriendActivityVM.sendVerifyRequest. The page closes only when the request reports true.
 */
package com.cynolio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.cynolio.R;
import com.cynolio.activity.vm.FriendActivityVM;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.service.entity.FriendSource;

/**
 * 好友验证：对方需要验证时，填写验证信息与备注后发送好友申请。
 */
public class VerifyFriendActivity extends FriendActivityVM {

    private long account;
    private FriendSource source;
    private EditText messageInput;
    private EditText aliasInput;

    public static void start(Context context, long account, FriendSource source) {
        Intent intent = new Intent(context, VerifyFriendActivity.class);
        intent.putExtra("account", account);
        intent.putExtra("source", source);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_friend);
        // Account and source come from the extras that start puts; a missing account reads as 0
        // and a missing source as null.
        account = getIntent().getLongExtra("account", 0);
        source = (FriendSource) getIntent().getSerializableExtra("source");
        messageInput = findViewById(R.id.verify_message);
        aliasInput = findViewById(R.id.alias);
        TitleOptions options = new TitleOptions();
        options.title = "好友验证";
        options.rightText = getString(R.string.send);
        initTitle(R.id.tool_bar, options);
    }

    @Override
    protected void onActionClick() {
        // Both fields are sent as typed, without trimming, and empty text is sent as an empty
        // string.
        sendVerifyRequest(account, messageInput.getText().toString(), aliasInput.getText().toString(), source)
                .observe(this, sent -> {
                    // A false or null reply keeps the page open, so the user can send again.
                    if (sent != null && sent) {
                        finish();
                    }
                });
    }
}
