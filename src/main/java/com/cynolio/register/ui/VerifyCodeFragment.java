/*
 * Handles entry of the 4-digit SMS code sent to a phone number. The phone number, verification key
 * and register flag arrive as fragment arguments. As soon as a new full code is typed, it is sent
 * automatically. If isRegister is true, the code goes to AccountViewModel.login; otherwise it is
 * verified with sendSmsCode, and on success the contact is handed to the shared
 * SelectionViewModel, which is then marked done. A 60-second CountDownTimer controls when the
 * resend button is enabled. Each successful resend replaces the key and the register flag and
 * restarts the timer. The timer is cancelled when the user leaves through the back dialog, after a
 * successful login, and in onDestroy.
 */
package com.cynolio.register.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import com.cynolio.R;
import com.cynolio.base.livedata.LiveDataHelper;
import com.cynolio.base.util.KeyboardUtils;
import com.cynolio.base.util.NetworkUtils;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.common.dialog.DialogUtils;
import com.cynolio.common.fragment.TitleBarFragment;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.common.widget.verify.VerificationCodeView;
import com.cynolio.service.entity.ContactInfo;
import com.cynolio.service.stomp.login.LoginType;
import com.cynolio.service.model.SmsScene;
import com.cynolio.service.response.Result;
import com.cynolio.service.viewmodel.AccountViewModel;
import com.cynolio.service.viewmodel.SelectionViewModel;

public class VerifyCodeFragment extends TitleBarFragment implements View.OnClickListener {

    /**
     * The code is acted on only when the input reaches exactly this length.
     */
    public static final int CODE_LENGTH = 4;

    private String phoneNumber;

    private String verifyKey;

    /**
     * Chooses the submit path: true sends the code through login, false verifies it and hands the
     * contact on. A successful resend can overwrite it.
     */
    private boolean isRegister;

    private TextView tipsView;

    private VerificationCodeView codeView;

    private View clearBtn;

    private TextView countdownTips;

    private TextView resendBtn;

    private TextView notReceiveBtn;

    private TextView phoneView;

    private CountDownTimer countDownTimer;

    private AccountViewModel userViewModel;

    private SelectionViewModel authViewModel;

    /**
     * The last code that was sent. It stops the same 4 characters from being submitted twice in a
     * row by repeated text-change callbacks.
     */
    private String lastCode;

    public static VerifyCodeFragment newInstance(String phone, String key, boolean reg) {
        VerifyCodeFragment verifyCodeFragment = new VerifyCodeFragment();
        Bundle args = new Bundle();
        args.putString("data", phone);
        args.putString("KEY", key);
        args.putBoolean("REG", reg);
        verifyCodeFragment.setArguments(args);
        return verifyCodeFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keys "data", "KEY" and "REG" must match those written in newInstance. getArguments
        // is expected to be non-null here, which newInstance guarantees.
        phoneNumber = getArguments().getString("data");
        verifyKey = getArguments().getString("KEY");
        isRegister = getArguments().getBoolean("REG");
        userViewModel = getActivityViewModel(AccountViewModel.class);
        authViewModel = getActivityViewModel(SelectionViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verify, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        setListeners();
        setupToolbar();
        maskPhoneNumber();
        // Showing the keyboard waits 200 ms and is tied to this fragment's lifecycle, so it does
        // not run after the fragment is gone.
        LiveDataHelper.runAfterDelay(200L, this, () -> showKeyboard());
    }

    private void showKeyboard() {
        KeyboardUtils.showKeyboard(codeView.getEditText());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first countdown starts here, and the resend button stays disabled until it finishes.
        startCountDown();
    }

    private void setupToolbar() {
        TitleOptions options = new TitleOptions();
        options.title = getString(R.string.input_verify);
        initTitleBarFromId(R.id.tool_bar, options);
    }

    @Override
    protected void onBackClicked() {
        hideKeyboardIfFocused();
        // Back does not leave at once: a confirm dialog about possible SMS delay is shown first.
        showDelayDialog();
    }

    private void showDelayDialog() {
        DialogUtils.confirm(getContext(), "", getString(R.string.sms_may_be_delay),
                R.string.yes, R.string.no).observe(this, ret -> onDelayDialogResult(ret));
    }

    private void onDelayDialogResult(Boolean ret) {
        // Choosing "no" or dismissing the dialog (null) stops the timer and runs the base back
        // handling. Choosing "yes" keeps the user on this screen.
        if (ret == null || !ret) {
            cancelCountDown();
            super.onBackClicked();
        }
    }

    private void initViews() {
        codeView = getView().findViewById(R.id.verify);
        tipsView = getView().findViewById(R.id.verify_tips);
        clearBtn = getView().findViewById(R.id.password_clear2);
        countdownTips = getView().findViewById(R.id.countdown_tips);
        resendBtn = getView().findViewById(R.id.countdown_desc);
        notReceiveBtn = getView().findViewById(R.id.not_receive);
        phoneView = (TextView) getView().findViewById(R.id.phone_number_tv);
    }

    private void setListeners() {
        resendBtn.setEnabled(false);
        resendBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
        notReceiveBtn.setOnClickListener(this);
        codeView.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onCodeInputChanged();
            }
        });
    }

    private void onCodeInputChanged() {
        String code = codeView.getInputContent();
        boolean empty = TextUtils.isEmpty(code);
        clearBtn.setVisibility(empty ? View.GONE : View.VISIBLE);
        // Submits only when the input has exactly 4 characters and differs from lastCode. For
        // example, typing "1234" submits once. Deleting the last digit and typing "4" again gives
        // "1234" again, which matches lastCode, so nothing is sent.
        if (code.length() == CODE_LENGTH && (lastCode == null || !TextUtils.equals(code, lastCode))) {
            lastCode = code;
            hideKeyboardIfFocused();
            if (isRegister) {
                submitRegister();
            } else {
                verifyRegisterCode();
            }
        }
    }

    private void verifyRegisterCode() {
        stripPhoneSpaces();
        // Checks the typed code against the phone number and current key with the REG scene. The
        // observer is tied to this fragment's lifecycle.
        userViewModel.sendSmsCode(phoneNumber, verifyKey, lastCode, SmsScene.REG).observe(this,
                result -> onVerifyResult(result));
    }

    private void onVerifyResult(Result result) {
        if (result == null || !result.isSuccess()) {
            ToastUtils.show(getContext(), getString(R.string.verify_input_error));
            // A failed check clears the input, so the user can type a new code and trigger the
            // auto-submit again.
            codeView.clear();
            return;
        }
        submitVerifyCode();
    }

    private void submitRegister() {
        stripPhoneSpaces();
        // Builds the login contact from the stripped phone number. The typed code goes in as
        // remark, the verify key as avatar, and LoginType.MOBILE as extra.
        ContactInfo user = new ContactInfo(phoneNumber);
        user.setExtra(LoginType.MOBILE);
        user.setRemark(codeView.getInputContent());
        user.setAvatar(verifyKey);
        userViewModel.login(user).observe(this, result -> onRegisterResult(result));
    }

    private void onRegisterResult(Result result) {
        if (!result.isSuccess()) {
            ToastUtils.show(getContext(), getString(R.string.verify_input_error));
        } else {
            // A successful login only stops the countdown; nothing else happens in this method.
            cancelCountDown();
        }
    }

    private void stripPhoneSpaces() {
        phoneNumber = phoneNumber.replace(" ", "");
    }

    private void maskPhoneNumber() {
        StringBuilder sb = new StringBuilder();
        // Keeps any digits before the last eight, hides the next four and shows the last four. For
        // example, "13812345678" (11 digits) becomes "138" + "****" + "5678". A number of 8 digits
        // or fewer shows "****" plus up to its last four digits, so "123456" becomes "****3456".
        String phone = phoneNumber.replace(" ", "");
        int len = phone.length();
        if (len > 8) {
            sb.append(phone.substring(0, len - 8));
            sb.append("****");
            sb.append(phone.substring(len - 4, len));
        } else {
            sb.append("****");
            int start = len > 4 ? len - 4 : 0;
            sb.append(phone.substring(start, len));
        }
        phoneView.setText(sb);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.countdown_desc) {
            resendCode();
        } else if (id == R.id.not_receive) {
            // The "not received" control skips verification and hands the current input and key
            // straight to submitVerifyCode.
            submitVerifyCode();
        } else if (id == R.id.password_clear2) {
            codeView.clear();
        }
    }

    private void resendCode() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.show(getActivity(), getString(R.string.net_not_available_check_it));
            return;
        }
        // Resend is disabled while the request is in flight. It is re-enabled on failure, or by
        // the new countdown finishing after a success.
        resendBtn.setEnabled(false);
        codeView.requestFocus();
        phoneNumber = phoneNumber.replace(" ", "");
        LiveData<Result<Pair<String, Boolean>>> sendRet = userViewModel.getAuthRepo().sendSmsCode(phoneNumber, SmsScene.REG);
        sendRet.observe(this, result -> onSendCodeResult(result));
    }

    private void onSendCodeResult(Result result) {
        if (result.isSuccess() && result.getData() != null) {
            // 获取成功
            ToastUtils.show(getActivity(), getString(R.string.verify_code_already_send));
            // A successful resend returns a pair: first is the new verification key, and second is
            // the register flag, where null counts as false.
            Pair<String, Boolean> keyPair = (Pair) result.getData();
            this.verifyKey = keyPair.first;
            this.isRegister = keyPair.second != null ? keyPair.second : false;
            startCountDown();
        } else {
            // 获取失败
            resendBtn.setEnabled(true);
            String msg = result != null ? result.getMessage() : getString(R.string.verify_fetch_fail);
            msg = TextUtils.isEmpty(msg) ? getString(R.string.verify_fetch_fail) : msg;
            ToastUtils.show(getContext(), msg);
            // A failed resend calls the base back handling directly, so this exit skips the delay
            // dialog that this fragment's own onBackClicked shows.
            super.onBackClicked();
        }
    }

    private void startCountDown() {
        // Counts down 60 seconds and ticks once per second.
        final long millisInFuture = 60 * 1000L;
        countDownTimer = new CountDownTimer(millisInFuture, 1000L) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks that arrive after the fragment is detached are ignored instead of updating
                // views.
                if (isDetached()) {
                    return;
                }
                // Integer division drops the leftover milliseconds, so 59,990 ms left is shown as
                // "59s".
                int seconds = (int) (millisUntilFinished / 1000);
                countdownTips.setText(seconds + "s");
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the seconds text is cleared and resend becomes
                // available with the re-send label.
                countdownTips.setText("");
                resendBtn.setText(getString(R.string.re_send));
                resendBtn.setEnabled(true);
            }
        };
        countDownTimer.start();
    }

    private void submitVerifyCode() {
        phoneNumber = phoneNumber.replace(" ", "");
        String verifyCode = codeView.getInputContent();
        ContactInfo user = new ContactInfo(phoneNumber);
        user.setRemark(verifyCode);
        user.setAvatar(this.verifyKey);
        // Publishes the contact (phone number, code as remark, key as avatar) to the activity's
        // SelectionViewModel and marks it done. SetupNickFragment later reads it with getSelected.
        authViewModel.setSelected(user);
        authViewModel.markDone();
    }

    private void hideKeyboardIfFocused() {
        if (codeView.getEditText().hasFocus()) {
            KeyboardUtils.hideKeyboard(codeView.getEditText());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops pending ticks from touching views after the fragment is destroyed.
        cancelCountDown();
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // Setting the field to null makes repeated calls do nothing.
            countDownTimer = null;
        }
    }

}
