/*
 * Collects a phone number and country code, then asks the auth repository to send a registration
 * SMS code; on success it opens VerifyCodeFragment as a child on the back stack. The number field
 * is regrouped into space-separated digits as the user types. Spaces are stripped only for the
 * request, while the spaced form is passed on to the next screen. Country name and code start with
 * built-in defaults and are replaced by whatever SelectCountryActivity returns through
 * onActivityResult. The login and clear buttons track whether the number field is empty.
 */
package com.cynolio.register.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cynolio.R;
import com.cynolio.activity.SelectCountryActivity;
import com.cynolio.activity.TrustWebViewActivity;
import com.cynolio.base.util.NetworkUtils;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.common.dialog.DialogMaker;
import com.cynolio.service.config.ServerUrls;
import com.cynolio.service.model.SmsScene;
import com.cynolio.service.response.Result;
import com.cynolio.team.base.BaseTabFragment;

import java.util.ArrayList;
import java.util.List;

public class PhoneRegisterFragment extends BaseTabFragment implements View.OnClickListener {

  private TextView countryNameView;
  private TextView countryCodeView;
  private EditText phoneInput;
  private TextView protocolView;
  private View phoneClearView;
  private TextView loginButton;
  /**
   * Default country shown until SelectCountryActivity returns one. countryCode is stored without
   * the plus sign, which is added when it is displayed and when the number is built.
   */
  private String countryName = "中国";
  private String countryCode = "86";
  /**
   * Scratch buffer for the formatter, cleared and refilled with the field's non-space characters
   * on each edit.
   */
  private List<Character> digits = new ArrayList<>();

  /**
   * Request code for SelectCountryActivity; onActivityResult applies a result only when it carries
   * this code.
   */
  public static final int REQUEST_SELECT_COUNTRY = 0x10;

  /**
   * Returns a new fragment with an empty argument Bundle; no argument is read in this class.
   */
  public static PhoneRegisterFragment observeState() {
    PhoneRegisterFragment fragment = new PhoneRegisterFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_auth, container, false);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Views must be bound before listeners are attached, because setListeners dereferences every
    // view field.
    bindViews();
    setListeners();
  }

  private void bindViews() {
    loginButton = getView().findViewById(R.id.login);
    countryNameView = getView().findViewById(R.id.country_name);
    countryCodeView = getView().findViewById(R.id.country_code);
    phoneInput = getView().findViewById(R.id.phone);
    phoneClearView = getView().findViewById(R.id.phone_clear);
    protocolView = getView().findViewById(R.id.protocol_page);
    // Login starts disabled; the watcher enables it once the field holds any text.
    loginButton.setEnabled(false);
  }

  private void setListeners() {
    loginButton.setOnClickListener(this);
    countryCodeView.setOnClickListener(this);
    countryNameView.setOnClickListener(this);
    protocolView.setOnClickListener(this);
    phoneClearView.setOnClickListener(this);
    phoneInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        // Runs before the early returns, so every edit, including clearing the field, refreshes
        // the login button and the clear icon.
        PhoneRegisterFragment.this.updateButtonState();
        // Fewer than three characters are left untouched.
        if (editable == null || editable.length() < 3) {
          return;
        }
        // Regroup the digits as 3-4-4 separated by spaces
        digits.clear();
        // All non-space characters are collected, so the existing group spaces are discarded
        // before regrouping.
        for (int i = 0; i < editable.length(); i++) {
          char c = editable.charAt(i);
          if (c != ' ') {
            digits.add(c);
          }
        }
        if (digits.size() >= 3) {
          StringBuilder formatText = new StringBuilder();
          for (int i = 0; i < digits.size(); i++) {
            // A space goes before index 3, 7, 11 and so on: typing 1381234 gives 138 1234.
            if (i % 4 == 3) {
              formatText.append(" ");
            }
            formatText.append(digits.get(i));
          }
          if (formatText.charAt(formatText.length() - 1) == ' ') {
            formatText.deleteCharAt(formatText.length() - 1);
          }
          // Ends the re-entry caused by the replace below, which fires this watcher again with
          // text that is already formatted.
          if (formatText.toString().equals(editable.toString())) {
            return;
          }
          editable.replace(0, editable.length(), formatText);
        }
      }
    });
  }

  private void updateButtonState() {
    boolean isEmpty1 = TextUtils.isEmpty(phoneInput.getText().toString());
    phoneClearView.setVisibility(isEmpty1 ? View.GONE : View.VISIBLE);
    // Enabled as soon as the field holds any text.
    loginButton.setEnabled(!isEmpty1);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.login:
        onLoginClicked();
        break;
      case R.id.country_name:
      case R.id.country_code:
        // Both the country name and the country code views open the same picker; its result
        // arrives in onActivityResult.
        startActivityForResult(SelectCountryActivity.newIntent(getActivity()), REQUEST_SELECT_COUNTRY);
        break;
      case R.id.protocol_page:
        TrustWebViewActivity.start(getContext(), ServerUrls.getUserServiceUrl());
        break;
      case R.id.phone_clear:
        phoneInput.setText("");
        break;
      default:
        break;
    }
  }

  private void onLoginClicked() {
    // When offline, a toast is shown and neither the loading dialog nor the request is started.
    if (!NetworkUtils.isNetworkAvailable(getContext())) {
      ToastUtils.showToast(getContext(), R.string.network_is_not_available_check_later);
      return;
    }
    // The loading dialog is closed in onRegisterResult, which runs for every delivered result.
    DialogMaker.showLoading(getActivity());
    // With code 86 and field 138 1234 5678, phone is +86-138 1234 5678 and fullPhone is
    // +86-13812345678. The request uses fullPhone, while the callback keeps phone with its spaces.
    String phone = "+" + countryCode + "-" + phoneInput.getText().toString();
    String fullPhone = phone.replace(" ", "");
    // teamService is inherited from BaseTabFragment. The SMS is requested for the registration
    // scene, and the LiveData is observed with this fragment as lifecycle owner.
    teamService.getAuthRepo()
            .sendSmsCode(fullPhone, SmsScene.REG)
            .observe(this, result -> onRegisterResult(phone, result));
  }

  private void onRegisterResult(String phone, Result<Pair<String, Boolean>> result) {
    DialogMaker.dismissLoading();
    // A null result, a failure or missing data all count as failure. The server's message is shown
    // when it is non-empty; otherwise the generic verify_fetch_fail text is shown.
    if (result == null || !result.isSuccess() || result.getData() == null) {
      String tips = result != null ? result.getMessage() : getString(R.string.verify_fetch_fail);
      if (TextUtils.isEmpty(tips)) {
        tips = getString(R.string.verify_fetch_fail);
      }
      ToastUtils.showToast(getContext(), tips);
    } else {
      Pair<String, Boolean> pair = result.getData();
      // A null flag in the pair is treated as false.
      boolean signUp = pair.second != null ? pair.second : false;
      // VerifyCodeFragment is added inside sub_container with a back-stack entry, so back returns
      // to this form; pair.first is passed through as its second argument.
      addChildFragmentWithBackStack(R.id.sub_container, VerifyCodeFragment.newInstance(phone, pair.first, signUp));
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled pick or a result without an Intent leaves the current country unchanged.
    if (requestCode == REQUEST_SELECT_COUNTRY && resultCode == Activity.RESULT_OK && data != null) {
      countryName = data.getStringExtra("name");
      // Read from the name and code extras; the code is stored bare and shown with a plus sign.
      countryCode = data.getStringExtra("code");
      countryNameView.setText(countryName);
      countryCodeView.setText("+" + countryCode);
    }
  }
}
