/*
 * Looks up another user by mobile number and opens that user's business card. The search button
 * passes the cleaned input to queryUserInfo from FriendActivityVM. onUserFound then sends the
 * result either to the card or to a not-found toast.
 */
package com.cynolio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.cynolio.R;
import com.cynolio.activity.vm.FriendActivityVM;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.service.entity.UserInfo;
import com.cynolio.service.response.ErrorCode;
import com.cynolio.service.response.Result;

/**
 * 添加朋友：按手机号查找用户，找到后打开其名片。
 */
public class AddFriendActivity extends FriendActivityVM {

    private EditText phoneInput;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AddFriendActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);
        TitleOptions options = new TitleOptions();
        options.title = getString(R.string.add_2_friend);
        initTitle(R.id.tool_bar, options);
        phoneInput = findViewById(R.id.phone);
        findViewById(R.id.search).setOnClickListener(v -> search());
        findViewById(R.id.addr_books).setOnClickListener(v -> AddressBookActivity.start(this));
    }

    private void search() {
        // Spaces are removed, so "1 2 3" is searched as "123"; an entry that is blank or all
        // spaces becomes empty and sends no query.
        String phone = phoneInput.getText().toString().replace(" ", "");
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        // Each tap starts a new query and observes its result against this activity's lifecycle.
        queryUserInfo(phone).observe(this, this::onUserFound);
    }

    private void onUserFound(Result<UserInfo> result) {
        // A success that carries no data is treated like a miss and shows the not-found toast.
        if (result.isSuccess() && result.getData() != null) {
            BusinessCardActivity.start(this, result.getData().getUid());
        } else if (result.getCode() != ErrorCode.NET_UNAVAILABLE.getCode()) {
            // The offline case has had its toast already.
            ToastUtils.show(this, R.string.friend_account_not_exist);
        }
    }
}
