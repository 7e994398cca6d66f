/*
 * Shows the bound mobile number, which opens the change-number screen, and a lock switch with a
 * four-digit entry below it. onCreate wires the switch to SettingsViewModel, which stores both the
 * password and the on/off flag. onResume reloads the number from the ServiceManager session each
 * time the screen returns.
 */
package com.cynolio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.cynolio.R;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.common.activity.TitleActivity;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.common.widget.CustomSwitch;
import com.cynolio.common.widget.verify.VerificationCodeView;
import com.cynolio.service.entity.LoginSession;
import com.cynolio.service.session.ServiceManager;
import com.cynolio.service.viewmodel.SettingsViewModel;

/**
 * 账号与安全：显示绑定的手机号，点击进入更换手机号；锁屏密码的开关。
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
        // The lock turns on only with the 4 digits typed below it, which become its password.
        SettingsViewModel settings = getViewModel(SettingsViewModel.class);
        VerificationCodeView lockPwd = findViewById(R.id.lock_pwd);
        CustomSwitch lockSwitch = findViewById(R.id.open_lock);
        // The switch starts from the stored flag, so it mirrors the last saved choice.
        lockSwitch.setChecked(settings.isOpenLock());
        lockSwitch.setOnCheckedChangeListener((button, checked) -> {
            // Typing only 12 gives length 2, which is below 4, so turning the lock on is refused,
            // the switch is set back off and nothing is saved.
            if (checked && lockPwd.getInputContent().length() < 4) {
                ToastUtils.show(this, "请输入4位数字密码");
                button.setChecked(false);
                return;
            }
            // The password is stored only when turning on, and before the flag; turning off clears
            // the flag and leaves the stored password as it was.
            if (checked) {
                settings.setLockPassword(lockPwd.getInputContent());
            }
            settings.setOpenLock(checked);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on return, so a changed number shows at once.
        LoginSession session = ServiceManager.getInstance().getAuthInfo();
        TextView mobileView = findViewById(R.id.mobile);
        // With no session or no user info, the field is emptied rather than left showing an
        // earlier number.
        mobileView.setText(session != null && session.userInfo != null ? session.userInfo.mobile : "");
    }
}
