/*
 * Cash-out screen that reuses the recharge amount page as is and changes only the title and the
 * order call, so validation, the balance hint and result handling all come from the parent.
 */
package com.cynolio.biz.wallet.activity;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.LiveData;

import com.cynolio.viewmodel.WalletViewModel;

/**
 * 提现：与充值同一个输入页，下单走提现接口。
 */
public class WalletCashOutYeepayActivity extends WalletRechargeActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, WalletCashOutYeepayActivity.class));
    }

    @Override
    String getTitleText() {
        return "提现";
    }

    @Override
    LiveData<WalletViewModel.PaymentRequest> pay(WalletViewModel vm, long amount) {
        // Unlike recharge, no pay channel is passed, and the amount is the same value scaled by
        // 100.
        return vm.cashout(this, amount);
    }
}
