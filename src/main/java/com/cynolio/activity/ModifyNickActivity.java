/*
 * Edits the user's nickname and saves it through the auth repository held by AccountViewModel. The
 * field is prefilled with the current name, and each edit toggles the title action, which is
 * hidden only for text that is all whitespace. Saving can start from the title action, the IME
 * done action or an Enter key; it trims the text, rejects empty input and an offline device, then
 * observes updateUser and finishes on success. A clear button empties the field and tapping the
 * background hides the keyboard.
 */
package com.cynolio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import com.cynolio.R;
import com.cynolio.activity.vm.TeamActivityVM;
import com.cynolio.base.util.KeyboardUtils;
import com.cynolio.base.util.NetworkUtils;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.service.response.Result;
import com.cynolio.service.viewmodel.AccountViewModel;

public class ModifyNickActivity extends TeamActivityVM implements TextWatcher {

    private EditText nicknameInput;
    /**
     * Assigned in onCreate before initViews, which reads the current name from it.
     */
    private AccountViewModel userProfileRepo;

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ModifyNickActivity.class);
        context.startActivity(intent);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_nick);

        userProfileRepo = getViewModel(AccountViewModel.class);
        initToolBar();
        initViews();
        initClearButton();
        initBackground();
    }

    private void initToolBar() {
        TitleOptions options = new TitleOptions();
        options.title = getString(R.string.modify_nick);
        options.rightText = getString(R.string.complete);
        initTitle(R.id.tool_bar, options);
    }

    /**
     * Hides the keyboard before saving, whatever the save outcome.
     */
    @Override protected void onActionClick() {
        KeyboardUtils.hideKeyboard(nicknameInput);
        saveNickname();
    }

    private void initClearButton() {
        findViewById(R.id.content_clear).setOnClickListener(this::clearInput);
    }

    private void clearInput(View ignore) {
        nicknameInput.setText("");
    }

    private void initBackground() {
        findViewById(R.id.background).setOnClickListener(this::hideKeyboard);
    }

    private void hideKeyboard(View ignore) {
        KeyboardUtils.hideKeyboard(nicknameInput);
    }

    private void initViews() {
        nicknameInput = findViewById(R.id.regular_team_nickname);
        nicknameInput.addTextChangedListener(this);

        // isEnterKey returns true only for the Enter release, so that event is consumed here;
        // every other key event, including the Enter press, is left to the field.
        nicknameInput.setOnKeyListener(ModifyNickActivity::isEnterKey);
        nicknameInput.setOnEditorActionListener(this::onEditorAction);

        // Prefilled from getUserName(), with the cursor placed at the end.
        String nick = userProfileRepo.getUserName();
        if (!TextUtils.isEmpty(nick)) {
            nicknameInput.setText(nick);
            nicknameInput.setSelection(nick.length());
        }
    }

    private static boolean isEnterKey(View v, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP;
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // event can be null, so it is checked before reading the key code; either branch saves and
        // consumes the action.
        if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            saveNickname();
            return true;
        }
        return false;
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override public void afterTextChanged(Editable s) {
        String text = s.toString();
        // Hides the action only when the text is non-empty yet blank after trimming: "" and " a "
        // keep it visible, while "   " hides it.
        setTitleVisible(!(!TextUtils.isEmpty(text) && TextUtils.isEmpty(text.trim())));
    }

    private void saveNickname() {
        // Trimmed so surrounding spaces are not saved; "  abc " is sent as "abc".
        String nick = nicknameInput.getText().toString().trim();
        if (TextUtils.isEmpty(nick)) {
            ToastUtils.showToastWarning(this, getString(R.string.nick_cannot_empty));
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToastWarning(this, R.string.network_is_not_available);
            return;
        }
        // Passes null as the second updateUser argument; onSaveResult receives the raw LiveData
        // value cast to Result<Void>.
        LiveData observable = userProfileRepo.getAuthRepo().updateUser(nick, null);
        observable.observe(this, result -> onSaveResult((Result<Void>) result));
    }

    private void onSaveResult(Result<Void> result) {
        if (result.isSuccess()) {
            ToastUtils.showToast(this, getString(R.string.self_info_set_success));
            this.finish();
        } else {
            ToastUtils.showToast(this, getString(R.string.self_info_set_fail));
        }
    }

    /**
     * Here the keyboard is hidden before super, while the activity is still running.
     */
    @Override public void onBackPressed() {
        KeyboardUtils.hideKeyboard(nicknameInput);
        super.onBackPressed();
    }
}
