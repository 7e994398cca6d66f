/*
 * Edits a team intro of up to 60 characters. The field can be edited only when the caller passes
 * the admin flag; otherwise it is disabled and the toolbar has no action text. Saving is triggered
 * by the toolbar action, the keyboard Done action or Enter. Text equal to the intro passed in
 * closes the screen without a request. Otherwise the text is sent through sessionVM, and the
 * screen finishes with RESULT_OK only after the server reports success.
 */
package com.cynolio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cynolio.R;
import com.cynolio.activity.vm.TeamActivityVM;
import com.cynolio.base.util.NetworkUtils;
import com.cynolio.base.util.KeyboardUtils;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.service.response.Result;

public class TeamIntroEditActivity extends TeamActivityVM implements View.OnClickListener{

    private EditText introEditText;

    private long sessionId;
    private String initialIntro;
    private boolean editable;

    /**
     * The keys "session_id", "data" and "extra_action" must match those read in readIntent.
     */
    public static void start(Context context, long sessionId, String info, boolean isAdmin) {
        Intent intent = new Intent();
        intent.setClass(context, TeamIntroEditActivity.class);
        intent.putExtra("session_id", sessionId);
        intent.putExtra("data", info);
        intent.putExtra("extra_action",isAdmin);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_team_activity_intro_edit);
        // readIntent must come first, because initToolbar and bindViews both read editable.
        readIntent();
        initToolbar();
        bindViews();
        bindListeners();
        setupEditText();
    }

    private void readIntent(){
        // A missing id defaults to 0 and is sent as is.
        sessionId = getIntent().getLongExtra("session_id", 0);
        initialIntro = getIntent().getStringExtra("data");
        editable = getIntent().getBooleanExtra("extra_action",false);
    }

    private void initToolbar(){
        TitleOptions titleOptions = new TitleOptions();
        // Without edit rights the right text is empty.
        titleOptions.rightText = editable? getString(R.string.complete):"";
        titleOptions.title = getString(R.string.team_intro);
        initTitle(R.id.tool_bar, titleOptions);
    }

    private void bindViews(){
        introEditText = findViewById(R.id.discussion_name);
        introEditText.setEnabled(editable);
    }

    private void bindListeners() {
        introEditText.setOnKeyListener((v, keyCode, event) -> isEnterKey(v, keyCode, event));

        introEditText.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));

        findViewById(R.id.background).setOnClickListener(this::hideKeyboard);
        findViewById(R.id.content_clear).setOnClickListener(this);

    }

    /**
     * Returns true only for the key-up of Enter, consuming it. Every other event, including Enter
     * key-down, is left to the field.
     */
    private static boolean isEnterKey(View v, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP;
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The event is null for plain IME actions, hence the null check. Returning true marks the
        // action as handled.
        if (actionId == EditorInfo.IME_ACTION_DONE ||
                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            submit();
            return true;
        }
        return false;
    }

    private void hideKeyboard(View v) {
        KeyboardUtils.hideSoftInput(introEditText);
    }

    @Override
    public void onActionClick() {
        // Guarded because the toolbar callback can arrive even when the field is disabled.
        if(editable) {
            KeyboardUtils.hideSoftInput(introEditText);
            submit();
        }
    }

    private void setupEditText(){
        // The length filter also applies to setText below, so a longer initial intro is cut to 60
        // characters.
        introEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
        // Added before the initial setText, so the prefilled text already triggers
        // afterTextChanged and shows the title action.
        introEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Here editable is the Editable parameter, which shadows the boolean field of the
                // same name. The title action shows only while there is text.
                if(editable != null && editable.length() > 0) {
                    setTitleVisible(true);
                } else {
                    setTitleVisible(false);
                }
            }
        });

        if (!TextUtils.isEmpty(initialIntro)) {
            introEditText.setText(initialIntro);
            // The cursor index is clamped to match the filter. For example, a 75-character intro
            // is shown as 60 characters with the cursor at 60; setSelection(75) would be out of
            // range.
            introEditText.setSelection(Math.min(initialIntro.length(), 60));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.content_clear:
                // Clearing runs the watcher, which hides the title action.
                introEditText.setText("");
                break;

        }
    }

    private void submit() {
        String name = introEditText.getText().toString();
        // TextUtils.equals treats a null initial intro and "" as different. So with no intro
        // passed in, even an empty field is sent as a change.
        if (TextUtils.equals(name, initialIntro)) {
            KeyboardUtils.hideSoftInput(introEditText);
            finish();
        } else {
            updateIntro();
        }
    }

    private void returnResult() {
        Intent data = new Intent();
        data.putExtra("data",introEditText.getText().toString());
        setResult(RESULT_OK,data);
        KeyboardUtils.hideSoftInput(introEditText);
        finish();
    }

    private void updateIntro() {
        // When offline, a toast is shown and the screen stays open with the text kept.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showCenter(this, R.string.network_is_not_available);
            return;
        }

        String intro = introEditText.getText().toString();
        sessionVM.updateNickname(sessionId, intro).observe(this, this::onIntroUpdated);
    }

    private void onIntroUpdated(Result result) {
        // On failure the screen stays open with the edited text, so the user can retry.
        if (result.isSuccess()) {
            ToastUtils.showCenter(this, R.string.update_success);
            returnResult();
        } else {
            ToastUtils.showCenter(this, R.string.update_failed);
        }
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before super closes the screen.
        KeyboardUtils.hideSoftInput(introEditText);
        super.onBackPressed();
    }
}
