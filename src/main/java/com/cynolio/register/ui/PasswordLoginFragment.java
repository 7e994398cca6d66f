/*
 * Drives a login screen with two text fields. The first field is regrouped into space-separated
 * digit groups as the user types, and it is prefilled from the auth repository's stored token. The
 * action button is enabled only when the second field also has text. Tapping it strips the spaces,
 * wraps the digits in a ContactInfo marked LoginType.MOBILE and passes it to AccountViewModel, and
 * failures come back through LiveData as toasts. Views are bound, listeners attached and the saved
 * text loaded, in that order, once the activity exists.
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
import com.cynolio.service.stomp.login.LoginType;
import com.cynolio.service.entity.ContactInfo;
import com.cynolio.service.response.ErrorCode;
import com.cynolio.service.response.Result;
import com.cynolio.service.viewmodel.AccountViewModel;

import java.util.ArrayList;
import java.util.List;

public class PasswordLoginFragment extends TitleBarFragment implements View.OnClickListener {
  private EditText passwordInput;
  private EditText verifyCodeInput;
  private TextView notReceiveButton;
  private View clearPasswordButton;
  private View clearVerifyButton;
  private AccountViewModel loginViewModel;
  /**
   * Scratch buffer for the formatter, refilled on every edit with the field's non-space
   * characters, so nothing in it matters between edits.
   */
  private List<Character> digits = new ArrayList<>();

  /**
   * Returns a fragment with an empty argument Bundle; nothing in this class reads the arguments.
   */
  public static PasswordLoginFragment newInstance() {
    PasswordLoginFragment fragment = new PasswordLoginFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Obtained in onCreate so it exists before loadSavedPassword reads its auth repository during
    // onActivityCreated.
    loginViewModel = getActivityViewModel(AccountViewModel.class);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_login, container, false);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // bindViews must come first because every later step dereferences the view fields;
    // loadSavedPassword runs after setListeners so the watcher formats the loaded text and
    // recomputes the button state.
    bindViews();
    setListeners();
    setupTitleBar();
    loadSavedPassword();
  }

  private void setupTitleBar() {
    initTitleBarFromId(R.id.tool_bar, new TitleOptions());
  }

  @Override
  protected void onBackClicked() {
    // Hides the keyboard for whichever field has focus before the base class handles back, so the
    // keyboard is not left open.
    hideFocusedKeyboard();
    super.onBackClicked();
  }

  /**
   * Only the focused field is asked to hide the keyboard; if neither field has focus, nothing
   * happens.
   */
  private void hideFocusedKeyboard() {
    if (passwordInput.hasFocus()) {
      KeyboardUtils.hideKeyboard(passwordInput);
    } else if (verifyCodeInput.hasFocus()) {
      KeyboardUtils.hideKeyboard(verifyCodeInput);
    }
  }

  private void bindViews() {
    passwordInput = getView().findViewById(R.id.password1);
    verifyCodeInput = getView().findViewById(R.id.verify);
    notReceiveButton = getView().findViewById(R.id.not_receive);
    clearPasswordButton = getView().findViewById(R.id.password_clear1);
    clearVerifyButton = getView().findViewById(R.id.password_clear2);
  }

  private void setListeners() {
    notReceiveButton.setOnClickListener(this);
    clearPasswordButton.setOnClickListener(this);
    clearVerifyButton.setOnClickListener(this);
    passwordInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        // Button state is refreshed before any early return, so clearing the field or deleting
        // down to two characters still hides the clear button and disables the button.
        PasswordLoginFragment.this.updateButtonState();
        // Text shorter than three characters is left as typed; for example, 13 stays 13.
        if (editable == null || editable.length() < 3) {
          return;
        }
        // Regroup the digits as 3-4-4 separated by spaces
        digits.clear();
        // Every non-space character is kept, not only digits, so pasted letters are regrouped too.
        for (int i = 0; i < editable.length(); i++) {
          char c = editable.charAt(i);
          if (c != ' ') {
            digits.add(c);
          }
        }
        // Counted after spaces are removed, so 1 2 (three characters, two kept) is not
        // reformatted.
        if (digits.size() >= 3) {
          StringBuilder formatText = new StringBuilder();
          for (int i = 0; i < digits.size(); i++) {
            // A space goes before index 3, 7, 11 and so on, giving a group of 3 followed by groups
            // of 4: 13812345678 becomes 138 1234 5678, and a twelfth character starts a fourth
            // group.
            if (i % 4 == 3) {
              formatText.append(" ");
            }
            formatText.append(digits.get(i));
          }
          if (formatText.charAt(formatText.length() - 1) == ' ') {
            formatText.deleteCharAt(formatText.length() - 1);
          }
          // The replace below fires this watcher again; on that second pass the formatted text
          // equals the field, so this return stops the recursion.
          if (formatText.toString().equals(editable.toString())) {
            return;
          }
          editable.replace(0, editable.length(), formatText);
        }
      }
    });
    verifyCodeInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        PasswordLoginFragment.this.updateButtonState();
      }
    });
  }

  /**
   * Each clear button shows only while its own field has text, and the action button is enabled
   * only when both fields are non-empty.
   */
  private void updateButtonState() {
    boolean isEmpty1 = TextUtils.isEmpty(passwordInput.getText().toString());
    clearPasswordButton.setVisibility(isEmpty1 ? View.GONE : View.VISIBLE);
    boolean isEmpty2 = TextUtils.isEmpty(verifyCodeInput.getText().toString());
    notReceiveButton.setEnabled(!isEmpty1 && !isEmpty2);
    clearVerifyButton.setVisibility(isEmpty2 ? View.GONE : View.VISIBLE);
  }

  private void loadSavedPassword() {
    // setText on the next line fires the watcher, which recomputes the enabled state from both
    // fields; the verify field is empty at this point, so the button stays off.
    notReceiveButton.setEnabled(false);
    // The token is placed in the number field and passes through the formatter, so it is grouped
    // just like typed input.
    passwordInput.setText(loginViewModel.getAuthRepo().getToken());
  }

  @Override
  public void onClick(View v) {
    // Clicks from the three registered views are routed by id; any other id is ignored.
    switch (v.getId()) {
      case R.id.not_receive:
        onLoginClicked();
        break;
      case R.id.password_clear1:
        passwordInput.setText("");
        break;
      case R.id.password_clear2:
        verifyCodeInput.setText("");
        break;
      default:
        break;
    }
  }

  private void onLoginClicked() {
    hideKeyboardBeforeLogin();
    // The field holds the grouped form, for example 138 1234 5678; removing the spaces gives
    // 13812345678, and only that value goes into ContactInfo.
    String username = passwordInput.getText().toString().trim();
    String password = username.replace(" ", "");
    String code = verifyCodeInput.getText().toString().trim();
    ContactInfo contactInfo = new ContactInfo(password);
    contactInfo.setExtra(LoginType.MOBILE);
    // Observed with this fragment as lifecycle owner, so the callback stops once the fragment is
    // destroyed.
    loginViewModel.login(contactInfo).observe(this,
            result -> onLoginResult(result));
  }

  private void onLoginResult(Result result) {
    // A null result and every failure code except ACCOUNT_NOT_EXISTS show the same retry message;
    // a successful result shows nothing here.
    if (result == null) {
      ToastUtils.showToast(getContext(), getString(R.string.login_fail_try_again));
    } else if (!result.isSuccess()) {
      int code = result.getCode();
      if (code == ErrorCode.AUTH_FAIL.getCode()) {
        ToastUtils.showToast(getContext(), getString(R.string.login_fail_try_again));
      } else if (code == ErrorCode.ACCOUNT_NOT_EXISTS.getCode()) {
        // This toast uses the application context from AppContextHolder instead of the fragment's
        // context.
        ToastUtils.showToast(AppContextHolder.getAppContext(), getString(R.string.account_not_exists));
      } else {
        ToastUtils.showToast(getContext(), getString(R.string.login_fail_try_again));
      }
    }
  }

  /**
   * Uses the same focus check as hideFocusedKeyboard and runs before the fields are read for
   * login.
   */
  private void hideKeyboardBeforeLogin() {
    if (passwordInput.hasFocus()) {
      KeyboardUtils.hideKeyboard(passwordInput);
    } else if (verifyCodeInput.hasFocus()) {
      KeyboardUtils.hideKeyboard(verifyCodeInput);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }
}
