/*
 * Collects free-text feedback, sends it through the inherited miscViewModel, and closes the screen
 * once the result reports success. onCreate binds the views, builds a title bar whose submit
 * action starts hidden, then wires a text watcher, a 200-character limit, a delayed keyboard and
 * the contact link. Each edit toggles the submit action and refreshes the counter. The base class
 * calls onConfirm, which runs submitFeedback and shows its LiveData result as a toast. The contact
 * link opens a confirm dialog and launches the contact web page only on an explicit true.
 */
package com.cynolio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.cynolio.R;
import com.cynolio.activity.vm.MiscActivityVM;
import com.cynolio.base.util.KeyboardUtils;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.common.dialog.DialogUtils;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.service.response.Result;
import com.cynolio.webview.settings.WebViewLauncher;

public class FeedbackActivity extends MiscActivityVM implements View.OnClickListener {
    private EditText editContent;

    private TextView lengthText;

    private TextView contactServiceText;

    /**
     * Launches with a bare intent; onCreate reads no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    /**
     * initViews must run before initListeners, which dereferences editContent and
     * contactServiceText and would fail on null views otherwise.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initViews();
        initToolBar();
        initListeners();
    }

    private void initViews() {
        editContent = findViewById(R.id.edit_content);
        lengthText = findViewById(R.id.txt_length);
        contactServiceText = findViewById(R.id.contact_service);
    }

    private void initToolBar() {
        TitleOptions options = new TitleOptions();
        options.title = getString(R.string.feed_back);
        options.rightText = getString(R.string.submit);
        initTitle(R.id.tool_bar, options);
        // Starts hidden because the box is empty; afterTextChanged turns it on once the trimmed
        // text is non-blank.
        setTitleVisible(false);
    }

    /**
     * Called from the base activity's title handling; every trigger starts a new submission with
     * its own observer.
     */
    @Override protected void onConfirm() {
        submitFeedback();
    }

    private void submitFeedback() {
        String content = editContent.getText().toString();
        // Only a zero-length string is stopped here; text of spaces alone is passed on, though the
        // watcher keeps the submit action hidden for it.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(this, getString(R.string.feed_back_cannot_empty));
            return;
        }
        // The raw Observer casts each emitted value to Result, and it is bound to this activity's
        // lifecycle, so nothing is delivered after the activity is destroyed.
        miscViewModel.checkFlag(content).observe(this, new Observer() {
            @Override public void onChanged(@Nullable Object o) {
                handleResult((Result) o);
            }

            public void handleResult(@Nullable Result<Boolean> result) {
                if (result.isSuccess()) {
                    ToastUtils.showToast(FeedbackActivity.this, getString(R.string.feedback_success));
                    FeedbackActivity.this.finish();
                } else {
                    String message = result.getMessage();
                    // A failure with a null or empty message falls back to the generic
                    // feedback_fail text.
                    message = TextUtils.isEmpty(message) ? getString(R.string.feedback_fail) : message;
                    ToastUtils.showToast(FeedbackActivity.this, message);
                }
            }
        });
    }

    private void initListeners() {
        editContent.addTextChangedListener(new TextWatcher() {
            @Override public void afterTextChanged(Editable s) {
                // Example: typing three spaces hides the submit action and shows 3/200, because
                // visibility uses the trimmed text but the counter uses the raw length.
                setTitleVisible(!TextUtils.isEmpty(s.toString().trim()));
                updateLengthText(s.length());
            }

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        // The 200 here and in updateLengthText must stay equal, or the counter would show a limit
        // the input does not enforce.
        editContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        // Deferred by 200 ms through the view's message queue rather than shown directly during
        // onCreate.
        editContent.postDelayed(new Runnable() {
            @Override public void run() {
                KeyboardUtils.showKeyboard(editContent);
            }
        }, 200);

        contactServiceText.setOnClickListener(this);
    }

    private void updateLengthText(int length) {
        this.lengthText.setText(length + "/" + 200);
    }

    @Override public void onClick(View v) {
        if (v.getId() == R.id.contact_service) {
            contactService();
        }
    }

    private void contactService() {
        String message = getString(R.string.contact_title);
        LiveData<Boolean> observable = DialogUtils.confirm(this, message,
                getString(R.string.contact_qq_custom), R.string.sure_contact);
        observable.observe(this, new Observer() {
            @Override public void onChanged(@Nullable Object o) {
                onContactConfirmed((Boolean) o);
            }

            public void onContactConfirmed(@Nullable Boolean accepted) {
                // Null and false emissions both do nothing, so only a confirmed dialog opens the
                // contact page.
                if (accepted != null && accepted) {
                    WebViewLauncher.openContact(FeedbackActivity.this);
                }
            }
        });

    }

    /**
     * The keyboard is hidden after super.onBackPressed, which may already have started finishing
     * the activity.
     */
    @Override public void onBackPressed() {
        super.onBackPressed();
        KeyboardUtils.hideKeyboard(editContent);
    }
}
