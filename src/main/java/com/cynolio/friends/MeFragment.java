/*
 * Shows the signed-in user's name, account ID and avatar from an activity-scoped AccountViewModel,
 * and sends taps on the profile and settings rows to their screens. Once the view exists,
 * onActivityCreated looks up the widgets, wires the clicks, sets the title bar and then observes
 * the user id. The widgets are redrawn from the view model on each change that matches the current
 * session id, and on every onResume. The widgets must be found before the observer or onResume can
 * call refreshUserInfo.
 */
package com.cynolio.friends;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cynolio.R;
import com.cynolio.activity.AccountSafeActivity;
import com.cynolio.activity.NotificationSettingsActivity;
import com.cynolio.activity.SettingsActivity;
import com.cynolio.activity.SetupInfoActivity;
import com.cynolio.base.AppContextHolder;
import com.cynolio.biz.wallet.activity.WalletIndexActivity;
import com.cynolio.common.fragment.TitleBarFragment;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.service.viewmodel.AccountViewModel;
import com.cynolio.widget.CharacterImageView;

/**
 * 我的模块
 */
public class MeFragment extends TitleBarFragment implements View.OnClickListener {

    private CharacterImageView avatarView;
    private TextView nameView, accountView;
    /**
     * Taken from the hosting activity's scope in onCreate, so this instance is shared with the
     * activity rather than owned by the fragment.
     */
    private AccountViewModel viewModel;


    public static MeFragment newInstance() {

        // The bundle is empty, but getArguments() will return it instead of null.
        Bundle args = new Bundle();

        MeFragment fragment = new MeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = getActivityViewModel(AccountViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters: the views are looked up before observeUser, because an observed value can
        // reach refreshUserInfo, which writes to these fields.
        findViews();
        bindClickListeners();
        initTitleBar();
        observeUser();
    }

    private void observeUser() {
        viewModel.getUserRepo().getUserIdLiveData().observe(this, (PUserId) -> onUserChanged(PUserId));
    }

    private void onUserChanged(Long pUserId) {
        // A null id, or an id other than the current session id, is ignored, so only updates for
        // the signed-in user redraw the screen.
        if (pUserId == null || pUserId != AppContextHolder.getSessionId()) {
            return;
        }
        refreshUserInfo();
    }

    private void findViews() {

        // getView() returns the layout inflated in onCreateView, which has already run by the time
        // onActivityCreated calls this.
        avatarView = (CharacterImageView) getView().findViewById(R.id.head_icon);
        nameView = (TextView) getView().findViewById(R.id.name);
        accountView = (TextView) getView().findViewById(R.id.account);
    }


    private void bindClickListeners() {
        getView().findViewById(R.id.account).setOnClickListener(this);
        getView().findViewById(R.id.my_wallet).setOnClickListener(this);
        getView().findViewById(R.id.self_info).setOnClickListener(this);
        getView().findViewById(R.id.account_safe).setOnClickListener(this);

        getView().findViewById(R.id.notification_setting).setOnClickListener(this);
        getView().findViewById(R.id.setting).setOnClickListener(this);
    }


    private void initTitleBar() {
        TitleOptions options = new TitleOptions();
        options.title = getString(R.string.tab_setting);
        options.hideUpIndicator = true;
        options.leftText = "";
        // Together with hideUpIndicator, this leaves the title bar with no back or left action, as
        // suited to a top-level tab.
        options.showLeftAction = false;
        initTitleBarFromId(R.id.tool_bar, options);
    }

    private void refreshUserInfo() {
        nameView.setText(viewModel.getUserName());
        // A null or empty account id blanks the line instead of showing a bare "ID:"; an id of
        // "1001" shows as "ID:1001".
        if (!TextUtils.isEmpty(viewModel.getAccountId())) {
            accountView.setText("ID:" + viewModel.getAccountId());
        } else {
            accountView.setText("");
        }
        avatarView.setAvatar(viewModel.getUserName(), viewModel.getAvatar());
    }

    @Override
    public void onResume() {
        super.onResume();
        // This redraws on each return to the fragment, so changes made in the screens launched
        // below appear even without a new user id.
        refreshUserInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.self_info:
                SetupInfoActivity.start(getActivity());
                break;
            case R.id.my_wallet:
                //我的钱包
                WalletIndexActivity.start(v.getContext());
                break;
            case R.id.account_safe:
                //账号与安全
                AccountSafeActivity.start(getActivity());
                break;

            case R.id.notification_setting:
                NotificationSettingsActivity.start(getActivity());
                break;
            case R.id.setting:
                SettingsActivity.start(getActivity());
                break;
        }
    }
}
