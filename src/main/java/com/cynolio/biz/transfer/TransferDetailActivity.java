/*
 * Shows the state of one transfer message and lets its recipient accept it. The TransferItem comes
 * in the intent and render fills the views from it. The query started in onCreate and the accept
 * click both end in onDetail, which binds the returned detail into the item, reports the message
 * as updated to the message repository and renders again. A failed call leaves the item as it was
 * and shows the result's message.
 */
package com.cynolio.biz.transfer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cynolio.R;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.common.activity.TitleActivity;
import com.cynolio.common.dialog.DialogMaker;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.service.model.RecordDetail;
import com.cynolio.service.model.TransferItem;
import com.cynolio.service.model.TransferState;
import com.cynolio.service.response.Result;
import com.cynolio.service.util.MoneyFormat;
import com.cynolio.service.viewmodel.SessionViewModel;
import com.cynolio.viewmodel.WalletViewModel;

/**
 * 转账详情：打开时查询转账状态，收款方在待收款时可确认收款。查询或收款的结果写回消息。
 */
public class TransferDetailActivity extends TitleActivity {

    private static final String EXTRA_ITEM = "item";

    private TransferItem item;

    public static void start(Context context, TransferItem item) {
        Intent intent = new Intent(context, TransferDetailActivity.class);
        intent.putExtra(EXTRA_ITEM, item);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        item = (TransferItem) getIntent().getSerializableExtra(EXTRA_ITEM);
        // Without an item the screen closes before any layout or request, so every later method
        // can rely on item being set.
        if (item == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_transfer_detail);
        TitleOptions options = new TitleOptions();
        options.title = "转账详情";
        initTitle(R.id.tool_bar, options);

        WalletViewModel vm = getViewModel(WalletViewModel.class);
        // The accept button is visible only when render allows it, so only the other party can
        // start this request.
        findViewById(R.id.transfer_receive).setOnClickListener(v -> {
            DialogMaker.showLoading(this);
            // The transfer time goes in as the note, so the detail keeps it.
            vm.getBankCardDetail(item.getOrderId(), item.getNote()).observe(this, this::onDetail);
        });
        // Renders the item as received first, so the screen is filled before the query answers.
        render();
        vm.getBankCard(item.getOrderId()).observe(this, this::onDetail);
    }

    private void onDetail(Result<RecordDetail> result) {
        // Runs for both callers, including the initial query, which showed no dialog.
        DialogMaker.dismissLoading();
        if (result.isSuccess() && result.getData() != null) {
            item.bindDetail(result.getData());
            // The item's entity is reported as updated, so other observers of that message see the
            // new state.
            getViewModel(SessionViewModel.class).getMessageRepo().notifyMessageUpdated(item.getEntity());
            render();
        } else {
            ToastUtils.show(this, result.getMessage());
        }
    }

    private void render() {
        // mine is true when matchesId accepts the viewer's user id; it picks the waiting label and
        // decides whether the accept button shows.
        boolean mine = item.matchesId(getViewModel(WalletViewModel.class).getUserId());
        // While waiting, the label depends on the viewer's side; every other state uses the
        // state's own label.
        TransferState state = item.getState();
        ((TextView) findViewById(R.id.transfer_state)).setText(
                state == TransferState.WAITING_RECEPTION ? (mine ? "待对方收款" : "待你收款") : state.getLabel());
        // getTime gives the transfer's amount in cents.
        ((TextView) findViewById(R.id.transfer_amount)).setText(MoneyFormat.formatCents("¥ ", item.getTime(), ""));
        ((TextView) findViewById(R.id.transfer_title)).setText(item.getTitle());
        ((TextView) findViewById(R.id.transfer_note)).setText(label("转账时间：", item.getNote()));
        ((TextView) findViewById(R.id.transfer_hint)).setText(label("收款时间：", item.getHint()));
        // The accept button shows only to the other party, and only while the transfer waits for
        // reception.
        findViewById(R.id.transfer_receive).setVisibility(
                !mine && state == TransferState.WAITING_RECEPTION ? View.VISIBLE : View.GONE);
    }

    private static String label(String name, String value) {
        // An empty value blanks the line instead of showing a bare label; an empty hint, for
        // example, gives "".
        return TextUtils.isEmpty(value) ? "" : name + value;
    }
}
