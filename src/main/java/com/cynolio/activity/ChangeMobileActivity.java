/*
 * Changes the account's mobile number in two steps. The user types a number and can pick a country
 * code through SelectCountryActivity; the confirm button then requests an SMS code for the
 * combined "+code-number" string. The token from the reply is kept in verifyToken, and the code
 * input appears with a resend countdown. Typing the fourth code character sends token, code and
 * number through accountService.register, and success closes the screen. The phone field regroups
 * itself with spaces as the user types, and getNewMobile strips the spaces before anything is
 * sent.
 */
package com.cynolio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cynolio.R;
import com.cynolio.base.util.KeyboardUtils;
import com.cynolio.base.util.NetworkUtils;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.common.activity.TitleActivity;
import com.cynolio.common.dialog.DialogMaker;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.common.widget.verify.VerificationCodeView;
import com.cynolio.service.model.SmsScene;
import com.cynolio.service.response.ErrorCode;
import com.cynolio.service.response.Result;
import com.cynolio.service.viewmodel.AccountViewModel;

import java.util.ArrayList;
import java.util.List;

public class ChangeMobileActivity extends TitleActivity implements View.OnClickListener {

    /**
     * Code length that triggers automatic submission in onVerifyCodeChanged.
     */
    public static final int VERIFY_CODE_LENGTH = 4;
    private VerificationCodeView verifyCodeView;
    private TextView verifyTips, countdownTips;
    private View verifyLayout, codeClearView, phoneClear;
    private CountDownTimer countDownTimer;
    private TextView sureBtn, countdownDesc, notReceiveTv;
    /**
     * Set by onCodeRequested from the SMS reply and sent to register together with the code.
     */
    private String verifyToken;
    protected AccountViewModel accountService;
    /**
     * Built by requestCode as "+" + code + "-" + the typed text, spaces included; getNewMobile
     * strips them.
     */
    private String newMobile;
    /**
     * Last code submitted, so the same four characters are not sent twice in a row.
     */
    private String lastCode;
    /**
     * Scratch buffer holding the non-space characters of the phone field, rebuilt on each edit
     * that has three or more characters.
     */
    private List<Character> phoneDigits = new ArrayList<>();
    private TextView countryNameTv;
    private TextView countryCodeTv;

    /**
     * Defaults until a country is picked; selectedCode is kept without its plus sign.
     */
    private String selectedCountry = "中国";
    private String selectedCode = "86";

    private EditText phoneInput;

    public static final int REQUEST_COUNTRY = 16;

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ChangeMobileActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mobile);
        accountService = getViewModel(AccountViewModel.class);
        initToolBar();
        initViews();
        bindListeners();
        initStub();
    }

    private void initToolBar() {
        TitleOptions options = new TitleOptions();
        options.title = getString(R.string.change_phone);
        initTitle(R.id.tool_bar, options);
    }

    private void initViews() {
        verifyLayout = findViewById(R.id.verify_layout);
        sureBtn = (TextView) findViewById(R.id.sure);

        countryNameTv = (TextView) findViewById(R.id.country_name);
        countryCodeTv = (TextView) findViewById(R.id.country_code);

        phoneInput = (EditText) findViewById(R.id.phone);
        phoneClear = findViewById(R.id.phone_clear);
        // Disabled until the phone field has text; updateSureButton keeps it in step.
        sureBtn.setEnabled(false);

        verifyCodeView = (VerificationCodeView) findViewById(R.id.verify);
        verifyTips = (TextView) findViewById(R.id.verify_tips);
        codeClearView = findViewById(R.id.password_clear2);

        countdownTips = (TextView) findViewById(R.id.countdown_tips);
        countdownDesc = (TextView) findViewById(R.id.countdown_desc);
        notReceiveTv = (TextView) findViewById(R.id.not_receive);
    }

    private void bindListeners() {
        sureBtn.setOnClickListener(this);
        countryCodeTv.setOnClickListener(this);
        countryNameTv.setOnClickListener(this);
        phoneClear.setOnClickListener(this);

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs before the length check, so the button and clear icon also follow one- or
                // two-character input.
                updateSureButton();
                if (s == null || s.length() < 3)
                    return;
                phoneDigits.clear();
                // Every character other than a space is kept, not only digits.
                for (int i = 0; i < s.length(); i++) {
                    char ch = s.charAt(i);
                    if (ch != ' ') {
                        phoneDigits.add(ch);
                    }
                }
                if (phoneDigits.size() >= 3) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < phoneDigits.size(); i++) {
                        // A space goes before the characters at indexes 3, 7, 11 and so on, giving
                        // groups of 3, 4, 4: "12345678901" becomes "123 4567 8901".
                        if (i % 4 == 3)
                            sb.append(' ');
                        sb.append(phoneDigits.get(i));
                    }
                    if (sb.charAt(sb.length() - 1) == ' ') {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    if (sb.toString().equals(s.toString())) {
                        // prevent loop set text leads to endless recursive invocation
                        return;
                    }
                    // Replacing the text calls afterTextChanged again; that pass rebuilds the same
                    // string and stops at the equality check.
                    s.replace(0, s.length(), sb);
                }
            }
        });

        // Resend stays disabled until a countdown finishes.
        countdownDesc.setEnabled(false);
        countdownDesc.setOnClickListener(this);
        codeClearView.setOnClickListener(this);
        notReceiveTv.setOnClickListener(this);

        verifyCodeView.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                onVerifyCodeChanged();
            }
        });
    }

    private void onVerifyCodeChanged() {
        String code = verifyCodeView.getInputContent();
        if (TextUtils.isEmpty(code)) {
            codeClearView.setVisibility(View.GONE);
        } else {
            codeClearView.setVisibility(View.VISIBLE);
        }
        // Codes of any other length are never submitted.
        if (code.length() == VERIFY_CODE_LENGTH) {
            // lastCode is not reset when the code is cleared, so retyping the same code does not
            // resubmit it.
            if (lastCode == null || !TextUtils.equals(code, lastCode)) {
                lastCode = code;
                hideKeyboard();
                submitVerifyCode();
            }
        }
    }

    private void submitVerifyCode() {
        String code = verifyCodeView.getInputContent();
        // Sends the token, the typed code and the space-free number.
        accountService.register(verifyToken, code, getNewMobile())
                .observe(this, this::onChangeResult);
    }

    private void onChangeResult(Result result) {
        if(result != null && result.isSuccess()) {
            ToastUtils.show(this, getString(R.string.change_mobile_ok));
            finish();
        }
        else {
            // The message falls back from the server text, to the ErrorCode message for the result
            // code, to change_mobile_fail.
            String message= result.getMessage();
            if(TextUtils.isEmpty(message))
                message = ErrorCode.fromCode(result.getCode()).getMessage();
            ToastUtils.show(this, TextUtils.isEmpty(message) ? getString(R.string.change_mobile_fail) : message);
        }
    }

    private String getNewMobile() {
        // Removes only spaces: "+86-123 4567 8901" becomes "+86-12345678901".
        return newMobile.replace(" ", "");
    }

    private void hideKeyboard() {
        if(verifyCodeView.getEditText().hasFocus())
            KeyboardUtils.hide(verifyCodeView.getEditText());
    }

    private void updateSureButton() {
        String content = phoneInput.getText().toString();
        boolean empty = TextUtils.isEmpty(content);
        phoneClear.setVisibility(empty ? View.GONE : View.VISIBLE);
        sureBtn.setEnabled(!empty);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.phone_clear:
                phoneInput.setText("");
                break;
            case R.id.sure:
                requestCode(true);
                break;
            case R.id.countdown_desc:
                requestCode(false);
                break;
            case R.id.password_clear2:
                verifyCodeView.clear();
                break;
            case R.id.country_code:
            case R.id.country_name:
                startActivityForResult(SelectCountryActivity.newIntent(this), REQUEST_COUNTRY);
                break;
        }
    }

    /**
     * The confirm button passes true and also reveals the code input; a resend passes false and
     * only restarts the countdown.
     */
    private void requestCode(boolean showInput) {
        if (!NetworkUtils.isAvailable(this)) {
            ToastUtils.show(ChangeMobileActivity.this, R.string.network_is_not_available_check_later);
            return;
        }
        DialogMaker.showLoading(ChangeMobileActivity.this);
        // Rebuilt on each request, so the number sent and the one shown in verifyTips match the
        // field at that moment.
        newMobile = "+" + selectedCode + "-" + phoneInput.getText().toString();
        accountService.getAuthRepo().sendSmsCode(getNewMobile(), SmsScene.CHANGE_MOBILE).
                observe(this, result -> onCodeRequested(showInput, result));
    }

    private void onCodeRequested(boolean showInput, Result result) {
        // The loading dialog closes before any result branch runs.
        DialogMaker.dismissLoading();
        if (result.isSuccess() && result.getData() != null) {
            // A successful reply carries a Pair whose first element is taken as the token.
            this.verifyToken = (String) ((Pair) result.getData()).first;
            if (showInput) {
                showVerifyInput();
            }
            startCountdown();
        }
        else if(result.getCode() == ErrorCode.CHANGE_MOBILE_EXISTS.getCode()) {
            // An already-used number gets its own message; other failures use the server message
            // or verify_fetch_fail.
            ToastUtils.show(ChangeMobileActivity.this, getString(R.string.change_mobile_exist));
        }
        else {
            String msg = result != null ?
                    result.getMessage() : getString(R.string.verify_fetch_fail);
            ToastUtils.show(ChangeMobileActivity.this,
                    TextUtils.isEmpty(msg) ? getString(R.string.verify_fetch_fail) : msg);
        }
    }

    private void showVerifyInput() {
        verifyLayout.setVisibility(View.VISIBLE);
        verifyTips.setText(getString(R.string.verify_already_send_to, newMobile));
        verifyCodeView.requestFocus();
    }

    @Override
    public void onBackPressed() {
        // Back first collapses the code step, stopping the countdown and clearing the code; the
        // screen is left only when that step is hidden.
        if (verifyLayout.getVisibility() == View.VISIBLE) {
            verifyLayout.setVisibility(View.GONE);
            hideKeyboard();
            cancelCountdown();
            verifyCodeView.clear();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick with data updates the country; a cancel keeps the previous
        // selection.
        if(requestCode == REQUEST_COUNTRY && resultCode == Activity.RESULT_OK && data != null) {
            selectedCountry = data.getStringExtra("name");
            selectedCode = data.getStringExtra("code");
            countryNameTv.setText(selectedCountry);
            // The plus is added only for display here and in requestCode.
            countryCodeTv.setText("+" + selectedCode);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer so its callbacks no longer update views after destruction.
        cancelCountdown();
    }

    /**
     * Runs 60 s with 1 s ticks. Resend stays disabled until it finishes.
     */
    private void startCountdown() {
        // Cancelling first keeps a single timer running when a code is requested again.
        cancelCountdown();
        countdownDesc.setEnabled(false);
        countDownTimer = new CountDownTimer(60 * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division shows whole seconds: 59999 ms left shows "59s".
                countdownTips.setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                countdownTips.setText("");
                countdownDesc.setText(getString(R.string.re_send));
                countdownDesc.setEnabled(true);
            }
        };
        countDownTimer.start();
    }

    private void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void initStub() { }
}
