/*
 * Collects a transfer amount and note through two LiveData fields bound to the inputs, then asks
 * WalletViewModel for the transfer and waits on the LiveData it returns. The go button is enabled
 * only while the amount, scaled by 100, is positive. Each click hides the keyboard, shows a
 * loading dialog and starts one request. onPayResult first dismisses the dialog, then either
 * finishes with the result extras or shows the error and keeps the screen open.
 */
package com.cynolio.biz.transfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.cynolio.R;
import com.cynolio.base.util.KeyboardUtils;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.common.activity.TitleActivity;
import com.cynolio.common.binding.EditTextBinding;
import com.cynolio.common.dialog.DialogMaker;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.service.util.MoneyFormat;
import com.cynolio.viewmodel.WalletViewModel;

import java.util.UUID;

/**
 * 转账：输入金额和说明，经支付页付款。付款成功后以 RESULT_OK 返回 uid（转出人）、id（单号）、note、time、
 * amount、uuid，由 TransferAction 发出转账消息；未付款时不返回结果。
 */
public class TransferCreateActivity extends TitleActivity {

    private static final String EXTRA_TOUID = "touid";

    /**
     * Written by EditTextBinding as the user types; read again when go is clicked.
     */
    private final MutableLiveData<String> amountText = new MutableLiveData<>();
    private final MutableLiveData<String> noteText = new MutableLiveData<>();

    public static void start(Activity activity, long toUid, int requestCode) {
        Intent intent = new Intent(activity, TransferCreateActivity.class);
        intent.putExtra(EXTRA_TOUID, toUid);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_amount);
        TitleOptions options = new TitleOptions();
        options.title = getString(R.string.input_panel_transfer);
        initTitle(R.id.tool_bar, options);

        View go = findViewById(R.id.go);
        EditTextBinding.bind((EditText) findViewById(R.id.amount_input), amountText);
        EditTextBinding.bind((EditText) findViewById(R.id.note_input), noteText);
        // Re-evaluated on every edit: the text is multiplied by 100 into a long, and only a value
        // above zero enables the button.
        amountText.observe(this, text -> go.setEnabled(MoneyFormat.multiplyToLong(text, 100) > 0));
        go.setOnClickListener(this::onGoClick);
    }

    private void onGoClick(View v) {
        KeyboardUtils.hideKeyboard(getWindow().getDecorView());
        // A missing recipient extra reads as 0.
        final long toUid = getIntent().getLongExtra(EXTRA_TOUID, 0);
        final long amount = MoneyFormat.multiplyToLong(amountText.getValue(), 100);
        final String note = noteText.getValue() == null ? "" : noteText.getValue();
        // A fresh uuid per click is sent with the request and returned in the result, so each
        // attempt carries its own id.
        final String uuid = UUID.randomUUID().toString();
        WalletViewModel vm = getViewModel(WalletViewModel.class);
        DialogMaker.showLoading(this);
        // The request carries the scaled amount, the recipient, the note and this attempt's uuid;
        // each emission of the returned LiveData runs onPayResult.
        vm.transferToWallet(this, uuid, amount, toUid, note)
                .observe(this, request -> onPayResult(vm, request, uuid, amount, note));
    }

    private void onPayResult(WalletViewModel vm, WalletViewModel.PaymentRequest request,
                             String uuid, long amount, String note) {
        DialogMaker.dismissLoading();
        if (request.isSuccess()) {
            Intent data = new Intent();
            data.putExtra("uid", vm.getUserId());
            data.putExtra("id", request.getOrderNo());
            data.putExtra("note", note);
            // time is the device clock at the moment the payment result arrives.
            data.putExtra("time", System.currentTimeMillis());
            data.putExtra("amount", amount);
            data.putExtra("uuid", uuid);
            setResult(RESULT_OK, data);
            finish();
        } else {
            // On failure the inputs are kept, so another click retries with a new uuid.
            ToastUtils.show(this, request.getErrorMessage());
        }
    }
}
