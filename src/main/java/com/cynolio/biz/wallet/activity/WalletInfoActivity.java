/*
 * Wallet info screen with two start modes, passed as a boolean extra. In bind mode it shows the
 * open-account form at once and never observes the account. Otherwise it observes the account
 * result, shows a loading page, refreshes, and then replaces the container with the real-name
 * info, the open-account form or a retry page. Hosted pages can post what = 1 through getCallback
 * to repeat the loading and refresh step.
 */
package com.cynolio.biz.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.cynolio.R;
import com.cynolio.biz.wallet.fragment.WalletInfoFragment;
import com.cynolio.biz.wallet.fragment.WalletLoadingFragment;
import com.cynolio.biz.wallet.fragment.WalletOpenAccountFragment;
import com.cynolio.biz.wallet.fragment.WalletRetryFragment;
import com.cynolio.common.activity.TitleActivity;
import com.cynolio.common.handler.HandlerProvider;
import com.cynolio.common.handler.MessageCallback;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.service.model.WalletBase;
import com.cynolio.service.response.ErrorCode;
import com.cynolio.service.response.Result;
import com.cynolio.viewmodel.WalletViewModel;

/**
 * 钱包信息：已开户时显示实名信息，未开户时显示开户表单。startForBind 直接打开开户表单，开户成功后以
 * RESULT_OK 关闭。
 */
public class WalletInfoActivity extends TitleActivity implements HandlerProvider {

    /**
     * Intent key for the mode; a missing extra reads as false, so an intent built without launch
     * opens the info mode.
     */
    private static final String EXTRA_BIND = "bind";

    private final MessageCallback callback = msg -> {
        if (msg.what == 1) {
            reload();
        }
    };

    public static void start(Context context) {
        launch(context, false);
    }

    public static void startForBind(Context context) {
        launch(context, true);
    }

    /**
     * Both public starters go through here, so the extra is always set explicitly.
     */
    private static void launch(Context context, boolean bind) {
        Intent intent = new Intent(context, WalletInfoActivity.class);
        intent.putExtra(EXTRA_BIND, bind);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        boolean bind = getIntent().getBooleanExtra(EXTRA_BIND, false);
        TitleOptions options = new TitleOptions();
        options.title = bind ? "开通钱包" : "钱包信息";
        initTitle(R.id.tool_bar, options);

        if (bind) {
            replaceFragment(R.id.fragment_container, WalletOpenAccountFragment.newInstance());
        } else {
            getViewModel(WalletViewModel.class).getAccount().observe(this, this::showAccount);
            reload();
        }
    }

    private void reload() {
        // Unlike the wallet home screen, every call replaces the page even when a page of the same
        // class is already shown.
        replaceFragment(R.id.fragment_container, WalletLoadingFragment.newInstance());
        getViewModel(WalletViewModel.class).refreshWallet();
    }

    private void showAccount(Result<WalletBase> result) {
        if (result == null) {
            return;
        }
        // Because non-null data is required, a successful reply without an account body falls
        // through to the error-code check and then to retry.
        if (result.isSuccess() && result.getData() != null) {
            WalletBase account = result.getData();
            // Only the name and identity number are handed to the page, not the whole account.
            replaceFragment(R.id.fragment_container,
                    WalletInfoFragment.newInstance(account.getName(), account.getIdentityNo()));
        } else if (result.getCode() == ErrorCode.WALLET_NO_ACCOUNT.getCode()) {
            replaceFragment(R.id.fragment_container, WalletOpenAccountFragment.newInstance());
        } else {
            // No toast is shown here for other failures; the retry page alone reports them.
            replaceFragment(R.id.fragment_container, WalletRetryFragment.newInstance());
        }
    }

    @Override
    public MessageCallback getCallback() {
        return callback;
    }
}
