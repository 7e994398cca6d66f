/*
 * Amount entry screen in which the typed amount feeds a LiveData. That LiveData enables the go
 * button and, on click, is scaled and passed to pay, whose LiveData result goes to onPayResult.
 * getTitleText and pay are package-private hooks that a subclass overrides to run the same flow
 * for another order type, and the title also prefixes the success toast. A loading dialog stays up
 * from the click until a result arrives.
 */
package com.cynolio.biz.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cynolio.R;
import com.cynolio.ServerEnv;
import com.cynolio.base.util.KeyboardUtils;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.common.activity.TitleActivity;
import com.cynolio.common.binding.EditTextBinding;
import com.cynolio.common.dialog.DialogMaker;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.service.model.WalletBase;
import com.cynolio.service.util.MoneyFormat;
import com.cynolio.viewmodel.WalletViewModel;

import java.util.Locale;

/**
 * 充值：输入金额，经支付页付款。只有支付结果为成功时才提示成功并关闭，其余结果显示原因，页面保留。
 */
public class WalletRechargeActivity extends TitleActivity {

    /**
     * Holds the amount field's text through EditTextBinding, so the button state and the click
     * read the same value.
     */
    private final MutableLiveData<String> amountText = new MutableLiveData<>();

    public static void start(Context context) {
        context.startActivity(new Intent(context, WalletRechargeActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_amount);
        TitleOptions options = new TitleOptions();
        options.title = getTitleText();
        initTitle(R.id.tool_bar, options);
        // The shared layout's note field is not used on this screen.
        findViewById(R.id.note_input).setVisibility(View.GONE);

        TextView hint = findViewById(R.id.amount_hint);
        // The balance hint is written only when an account arrives; a null account leaves the
        // layout's text.
        getViewModel(WalletViewModel.class).getAccountNow().observe(this, account -> showBalance(hint, account));

        View go = findViewById(R.id.go);
        EditTextBinding.bind((EditText) findViewById(R.id.amount_input), amountText);
        // The button is enabled only while the amount scaled by 100 is above zero.
        amountText.observe(this, text -> go.setEnabled(MoneyFormat.multiplyToLong(text, 100) > 0));
        go.setOnClickListener(this::onGoClick);
    }

    private static void showBalance(TextView hint, WalletBase account) {
        if (account != null) {
            hint.setText(String.format(Locale.CHINESE, "余额 ¥ %s", account.getBalanceText()));
        }
    }

    String getTitleText() {
        return "充值";
    }

    LiveData<WalletViewModel.PaymentRequest> pay(WalletViewModel vm, long amount) {
        // The pay channel name comes from the server environment setting.
        return vm.recharge(this, amount, ServerEnv.getPayChannel().name());
    }

    private void onGoClick(View v) {
        // The keyboard is hidden before the loading dialog goes up.
        KeyboardUtils.hideKeyboard(getWindow().getDecorView());
        DialogMaker.showLoading(this);
        WalletViewModel vm = getViewModel(WalletViewModel.class);
        // Each click observes a fresh request LiveData, bound to this activity's lifecycle.
        pay(vm, MoneyFormat.multiplyToLong(amountText.getValue(), 100)).observe(this, this::onPayResult);
    }

    void onPayResult(WalletViewModel.PaymentRequest request) {
        DialogMaker.dismissLoading();
        if (request.isSuccess()) {
            ToastUtils.show(this, getTitleText() + "成功");
            // The wallet is refreshed before finishing so the account data in the view model
            // reflects the new balance.
            getViewModel(WalletViewModel.class).refreshWallet();
            setResult(RESULT_OK);
            finish();
        } else {
            // On failure the page and the typed amount stay, so the user can try again.
            ToastUtils.show(this, request.getErrorMessage());
        }
    }
}
