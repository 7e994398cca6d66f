/*
 * A keypad screen that closes only when the stored lock password is typed. Each keypad button
 * carries its value in its tag; onClick deletes or appends a digit, and once four characters are
 * present the entry is compared with SettingsViewModel.getLockPassword(). A match closes the
 * screen, while a mismatch clears the entry and shows an error. Back is ignored.
 */
package com.cynolio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cynolio.R;
import com.cynolio.common.activity.BaseActivity;
import com.cynolio.common.inputfilter.StatusBarUtil;
import com.cynolio.common.widget.verify.VerificationCodeView;
import com.cynolio.service.viewmodel.SettingsViewModel;

public class ConfirmPwdActivity extends BaseActivity implements View.OnClickListener {

    private VerificationCodeView pwdView;

    private TextView tipsView;
    private String inputPwd;

    private SettingsViewModel userLockService;

    /**
     * Order matters: initViews tags each button with its index minus one, so delete gets -1 and
     * input_key_number_0 through _9 get 0 through 9.
     */
    public final static int[] digitButtonIds = new int[] {
            R.id.input_key_number_del,
            R.id.input_key_number_0,
            R.id.input_key_number_1,
            R.id.input_key_number_2,
            R.id.input_key_number_3,
            R.id.input_key_number_4,
            R.id.input_key_number_5,
            R.id.input_key_number_6,
            R.id.input_key_number_7,
            R.id.input_key_number_8,
            R.id.input_key_number_9
    };

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ConfirmPwdActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The status bar is made transparent before super.onCreate.
        StatusBarUtil.setTransparentStatusBar(ConfirmPwdActivity.this);
        super.onCreate(savedInstanceState);
        userLockService = getViewModel(SettingsViewModel.class);
        setContentView(R.layout.activity_confirm_pwd);
        initViews();
    }

    private void initViews() {
        tipsView = findViewById(R.id.input_tips);
        pwdView = (VerificationCodeView) findViewById(R.id.pwd);

        for(int i = 0; i < digitButtonIds.length; i++) {
            View view = findViewById(digitButtonIds[i]);
            view.setTag(i - 1);
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the boxed Integer set in initViews; -1 means delete.
        int d = (int) v.getTag();
        if(d == -1)
            deleteDigit();
        else {
            appendDigit(d);
            // Checked after each digit, so the fourth digit triggers verification.
            if (pwdView.getInputContent().length() >= 4) {
                verifyPassword();
            }
        }
    }

    private void verifyPassword() {
        inputPwd = pwdView.getInputContent();
        String pwd = userLockService.getLockPassword();
        // TextUtils.equals returns false when the stored password is null and the entry is not.
        if(TextUtils.equals(pwd, inputPwd)) {
            finish();
        }
        else {
            pwdView.clear();
            tipsView.setText(R.string.lock_pwd_input_error);
        }
    }

    private void appendDigit(int d) {
        pwdView.getEditText().setText("" + d);
    }

    private void deleteDigit() {
       pwdView.deleteLast();
    }

    /**
     * Empty, so back does not leave this screen.
     */
    @Override
    public void onBackPressed() {

    }
}
