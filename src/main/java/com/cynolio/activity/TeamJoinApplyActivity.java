/*
 * Sends a request to join a team with a short message, prefilled from a string resource and the
 * current user name. The session id, a FriendSource and an extra string from the Intent go
 * unchanged to sessionVM.applyJoinTeam together with the message. The screen closes on success and
 * stays open on failure. The toolbar send action and the clear button are shown only while the
 * message has non-blank text.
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

import com.cynolio.R;
import com.cynolio.activity.vm.TeamActivityVM;
import com.cynolio.base.util.KeyboardUtils;
import com.cynolio.base.util.NetworkUtils;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.service.response.Result;
import com.cynolio.service.entity.FriendSource;

public class TeamJoinApplyActivity extends TeamActivityVM implements TextWatcher {

    private EditText nicknameEditText;

    private View clearButton;

    private long sessionId;
    private FriendSource sourceType;
    /**
     * Holds the "data" extra, which start fills from its reaminderId argument.
     */
    private String extraData;

    public static void start(Context context, long sessionId,FriendSource type,String reaminderId) {
        Intent intent = new Intent();
        intent.setClass(context, TeamJoinApplyActivity.class);
        intent.putExtra("session_id", sessionId);
        intent.putExtra("type",type);
        intent.putExtra("data",reaminderId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_join_apply);
        // bindViews must run before bindListeners, which uses the clearButton that bindViews
        // assigns.
        readIntent();
        initToolbar();
        bindViews();
        bindListeners();
        bindBackground();
    }

    private void readIntent(){
        sessionId = getIntent().getLongExtra("session_id", 0);
        // finish() only schedules closing. onCreate still runs the later steps after this return.
        if(sessionId == 0) {
            finish();
            return;
        }
        sourceType = (FriendSource) getIntent().getSerializableExtra("type");
        extraData = getIntent().getStringExtra("data");
    }

    private void initToolbar(){
        TitleOptions titleOptions = new TitleOptions();
        titleOptions.title = getString(R.string.apply_join);
        titleOptions.rightText = getString(R.string.send);
        initTitle(R.id.tool_bar, titleOptions);
    }

    @Override
    public void onActionClick() {
        // The text is not checked here; the action's visibility is set in afterTextChanged.
        KeyboardUtils.hideSoftInput(nicknameEditText);
        submit();
    }

    private void onClearClick(View v){
        nicknameEditText.setText("");
    }

    private void bindListeners(){
        // Clearing runs the watcher, which then hides both the send action and the clear button.
        clearButton.setOnClickListener(this::onClearClick);
    }

    private void hideKeyboard(View v) {
        KeyboardUtils.hideSoftInput(nicknameEditText);
    }

    private void bindBackground() {
        findViewById(R.id.background).setOnClickListener(this::hideKeyboard);
    }

    private void bindViews() {
        clearButton = findViewById(R.id.content_clear);
        nicknameEditText = findViewById(R.id.regular_team_nickname);
        // The watcher is registered before setText, so the prefilled text triggers
        // afterTextChanged and shows the send action and the clear button.
        nicknameEditText.addTextChangedListener(this);
        nicknameEditText.setOnKeyListener((v, keyCode, event) -> isEnterKey(v, keyCode, event));
        nicknameEditText.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
        String nickname = getString(R.string.my_is, sessionVM.getUserName());
        nicknameEditText.setText(nickname);
        // Puts the cursor after the prefilled text, so the user can keep typing.
        nicknameEditText.setSelection(nickname.length());
    }

    /**
     * Consumes only the key-up of Enter; other events go to the field.
     */
    private static boolean isEnterKey(View v, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP;
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The event is null for plain IME actions. Done or Enter both submit.
        if (actionId == EditorInfo.IME_ACTION_DONE ||
                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            submit();
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        String str = editable.toString();
        // Whitespace-only text counts as empty. For example, "   " trims to "", which hides the
        // send action and the clear button.
        boolean isEmpty = TextUtils.isEmpty(str) || TextUtils.isEmpty(str.trim());
        setTitleVisible(!isEmpty);
        clearButton.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    private void submit() {
        // When offline, a toast is shown and no request is made; the message stays.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showCenter(this, R.string.network_is_not_available);
            return;
        }
        String data = nicknameEditText.getText().toString();
        sessionVM.applyJoinTeam(sessionId,data,sourceType,extraData).observe(this,this::onApplyResult);
    }

    private void onApplyResult(Result r) {
        // Only success closes the screen. On failure the message stays for another try.
        if (r.isSuccess()) {
            ToastUtils.show(this,getString(R.string.team_apply_send_success));
            finish();
        } else {
            ToastUtils.show(this,getString(R.string.team_apply_send_fail));
        }
    }

    @Override
    public void onBackPressed() {
        KeyboardUtils.hideSoftInput(nicknameEditText);
        super.onBackPressed();
    }

}
