package com.cynolio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.cynolio.R;
import com.cynolio.common.activity.TitleActivity;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.service.entity.LoginSession;
import com.cynolio.service.session.ServiceManager;

/**
 * 账号与安全：显示绑定的手机号，点击进入更换手机号。
 */
public class AccountSafeActivity extends TitleActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, AccountSafeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_safe);
        TitleOptions options = new TitleOptions();
        options.title = "账号与安全";
        initTitle(R.id.tool_bar, options);
        findViewById(R.id.change_mobile).setOnClickListener(v -> ChangeMobileActivity.start(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on return, so a changed number shows at once.
        LoginSession session = ServiceManager.getInstance().getAuthInfo();
        TextView mobileView = findViewById(R.id.mobile);
        mobileView.setText(session != null && session.userInfo != null ? session.userInfo.mobile : "");
    }
}
