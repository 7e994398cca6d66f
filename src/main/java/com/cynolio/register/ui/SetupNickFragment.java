/*
 * Collects a nickname and sends it, together with the contact held in the activity's
 * SelectionViewModel, to AccountViewModel.quickLogin. The sure button is disabled at start and is
 * then enabled only while the trimmed text is non-empty. The clear button is hidden or shown the
 * same way. The result of quickLogin is turned into a toast: success, account exists, or a general
 * failure.
 */
package com.cynolio.register.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cynolio.R;
import com.cynolio.base.AppContextHolder;
import com.cynolio.base.util.KeyboardUtils;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.common.fragment.TitleBarFragment;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.service.entity.ContactInfo;
import com.cynolio.service.response.ErrorCode;
import com.cynolio.service.response.Result;
import com.cynolio.service.viewmodel.AccountViewModel;
import com.cynolio.service.viewmodel.SelectionViewModel;

public class SetupNickFragment extends TitleBarFragment implements View.OnClickListener {

    private View clearBtn;

    private EditText nickEdit;

    private TextView sureBtn;

    private AccountViewModel userViewModel;

    /**
     * Holds the contact chosen in an earlier step, for example the one
     * VerifyCodeFragment.submitVerifyCode stores with setSelected.
     */
    private SelectionViewModel authViewModel;

    public SetupNickFragment() {
    }

    public static SetupNickFragment newInstance() {
        SetupNickFragment fragment = new SetupNickFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userViewModel = getActivityViewModel(AccountViewModel.class);
        authViewModel = getActivityViewModel(SelectionViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup_nick, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        setListeners();
        setupToolbar();
        // Starts disabled because no text change has fired yet; the watcher takes over after the
        // first edit.
        disableSureBtn();
    }

    private void setupToolbar() {
        TitleOptions options = new TitleOptions();
        options.hideUpIndicator = true;
        options.showLeftAction = true;
        options.title = getString(R.string.setup_nick);
        initTitleBarFromId(R.id.tool_bar, options);
    }

    @Override
    protected void onBackClicked() {
        // The keyboard is hidden before the base class handles back, so it does not stay open over
        // the previous screen.
        hideKeyboard();
        super.onBackClicked();
    }

    private void hideKeyboard() {
        if (nickEdit.hasFocus()) {
            KeyboardUtils.hideKeyboard(nickEdit);
        }
    }

    private void initViews() {
        nickEdit = getView().findViewById(R.id.nick_et);
        clearBtn = getView().findViewById(R.id.nick_clear);
        sureBtn = getView().findViewById(R.id.sure_btn);
    }

    private void setListeners() {
        sureBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateButtonState();
            }
        };

        nickEdit.addTextChangedListener(textWatcher);
    }

    private void updateButtonState() {
        String nick = nickEdit.getText().toString().trim();
        boolean empty = TextUtils.isEmpty(nick);
        // For example, "  " trims to empty, so the clear button is GONE and sure is disabled; "Bo"
        // shows the clear button and enables sure.
        clearBtn.setVisibility(empty ? View.GONE : View.VISIBLE);
        sureBtn.setEnabled(!empty);
    }

    private void disableSureBtn() {
        sureBtn.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.nick_clear) {
            nickEdit.setText("");
        } else if (id == R.id.sure_btn) {
            submitNick();
        }
    }

    private void submitNick() {
        String nick = nickEdit.getText().toString().trim();
        // Checks again for an empty nickname even though the button is disabled while empty, and
        // shows a toast in that case.
        if (TextUtils.isEmpty(nick)) {
            ToastUtils.show(getContext(), getString(R.string.nick_cannot_empty));
            return;
        }
        hideKeyboard();
        ContactInfo user = authViewModel.getSelected();
        // The trimmed nickname is written into the selected contact with setPhone before the
        // contact is passed to quickLogin. This changes the object held by the view model in
        // place.
        user.setPhone(nick);
        userViewModel.quickLogin(user).observe(this, result -> onRegisterResult(result));
    }

    private void onRegisterResult(Result result) {
        // A null result and any failure code other than "user exists" both show the same try-again
        // toast. A success only shows a toast and does nothing else here.
        if (result == null) {
            ToastUtils.show(getContext(), getString(R.string.register_fail_try_again));
            return;
        }
        if (result.isSuccess()) {
            ToastUtils.show(getContext(), getString(R.string.register_success));
            return;
        }

        int code = result.getCode();
        if (code == ErrorCode.AUTH_FAIL.getCode()) {
            ToastUtils.show(getContext(), getString(R.string.register_fail_try_again));
        } else if (code == ErrorCode.REGISTER_USER_EXIST.getCode()) {
            // This case uses the application context for the toast, while the other branches use
            // the fragment's context.
            ToastUtils.show(AppContextHolder.getAppContext(), getString(R.string.account_exists));
        } else {
            ToastUtils.show(getContext(), getString(R.string.register_fail_try_again));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
