/*
 * Wallet home screen that watches the view model's account result and swaps one container between
 * the loading, open-account, retry and balance pages. reload puts up the loading page and asks for
 * a fresh query, and showAccount then picks the page from the result. Hosted pages reach the
 * activity through getCallback to trigger another reload. The observer is attached before the
 * first reload so that the reply to that query is delivered here.
 */
package com.cynolio.biz.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cynolio.R;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.biz.wallet.fragment.WalletIndexLoadingFragment;
import com.cynolio.biz.wallet.fragment.WalletIndexOpenedFragment;
import com.cynolio.biz.wallet.fragment.WalletIndexRetryFragment;
import com.cynolio.biz.wallet.fragment.WalletIndexToOpenFragment;
import com.cynolio.common.activity.TitleActivity;
import com.cynolio.common.fragment.BaseFragment;
import com.cynolio.common.handler.HandlerProvider;
import com.cynolio.common.handler.MessageCallback;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.service.model.WalletBase;
import com.cynolio.service.response.ErrorCode;
import com.cynolio.service.response.Result;
import com.cynolio.viewmodel.WalletViewModel;

/**
 * 我的钱包：按账户查询的结果显示加载、重试、开户或余额页。页面发来 what = 1 时重新查询。
 */
public class WalletIndexActivity extends TitleActivity implements HandlerProvider {

    /**
     * Messages with any other what value are ignored; only 1 re-runs the query.
     */
    private final MessageCallback callback = msg -> {
        if (msg.what == 1) {
            reload();
        }
    };

    public static void start(Context context) {
        context.startActivity(new Intent(context, WalletIndexActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        TitleOptions options = new TitleOptions();
        options.title = "我的钱包";
        initTitle(R.id.tool_bar, options);

        getViewModel(WalletViewModel.class).getAccount().observe(this, this::showAccount);
        reload();
    }

    private void reload() {
        // The loading page is a different class from every result page, so each reload replaces
        // the current page and the next result builds its page again.
        show(WalletIndexLoadingFragment.newInstance());
        getViewModel(WalletViewModel.class).refreshWallet();
    }

    /**
     * An open account shows its balance, "no account" offers to open one, any other failure
     * offers a retry.
     */
    private void showAccount(Result<WalletBase> result) {
        // A null emission leaves whatever page is up, usually the loading page.
        if (result == null) {
            return;
        }
        // Success is judged by isSuccess alone; the account data is not read here.
        if (result.isSuccess()) {
            show(WalletIndexOpenedFragment.newInstance());
        } else if (result.getCode() == ErrorCode.WALLET_NO_ACCOUNT.getCode()) {
            show(WalletIndexToOpenFragment.newInstance());
        } else {
            // The server message is toasted before the retry page goes up so the user sees why
            // loading failed.
            ToastUtils.show(this, result.getMessage());
            show(WalletIndexRetryFragment.newInstance());
        }
    }

    /**
     * A page of the class already shown stays, so a refresh does not rebuild it.
     */
    private void show(BaseFragment fragment) {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Classes are compared exactly, so a subclass of the shown page counts as different and
        // replaces it.
        if (current == null || current.getClass() != fragment.getClass()) {
            replaceFragment(R.id.fragment_container, fragment);
        }
    }

    @Override
    public MessageCallback getCallback() {
        return callback;
    }
}
