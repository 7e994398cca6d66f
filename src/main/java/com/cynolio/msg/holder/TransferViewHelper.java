/*
 * Holds the views and state for a transfer bubble. bindViews looks up the amount, summary and
 * background views and keeps the context. bindMessage fills them from the TransferMessage
 * attachment, and onItemClick opens the detail screen through a click throttle. bindViews must
 * come before bindMessage, and the last bound message and transfer are kept for the click.
 */
package com.cynolio.msg.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cynolio.R;
import com.cynolio.biz.transfer.TransferDetailActivity;
import com.cynolio.common.inputfilter.ClickThrottle;
import com.cynolio.service.entity.Message2;
import com.cynolio.service.entity.attach.TransferMessage;
import com.cynolio.service.model.TransferItem;
import com.cynolio.service.model.TransferState;
import com.cynolio.service.util.MoneyFormat;

class TransferViewHelper {

    private TextView amountView;
    private TextView summaryView;
    private View backgroundView;

    private Context context;
    private TransferMessage transfer;
    private Message2 message;

    private ClickThrottle clickThrottle = new ClickThrottle();

    void bindViews(View root) {
        context = root.getContext();

        amountView = root.findViewById(R.id.title);
        summaryView = root.findViewById(R.id.subtitle);
        backgroundView = root.findViewById(R.id.message_top_bg);
    }

    void bindMessage(Message2 message) {
        this.message = message;
        transfer = (TransferMessage) message.getAttachment();
        // The amount is cast to int and formatted as cents with an empty prefix and suffix. A null
        // transfer shows "0.00".
        amountView.setText(transfer != null ? MoneyFormat.formatCents("", (int) transfer.getAmount(), "") : "0.00");
        // A non-empty note is appended after a dash, so the summary reads as the status label, a
        // dash, then the note.
        String note = transfer != null && !TextUtils.isEmpty(transfer.getNote()) ? "-" + transfer.getNote() : "";
        // A null transfer is shown as waiting for reception.
        TransferState status = transfer != null ? transfer.getTransferStatus() : TransferState.WAITING_RECEPTION;
        summaryView.setText(status.getLabel() + note);
        // Only WAITING_RECEPTION gets the unopened background; every other state gets the opened
        // one.
        int bgId = status == TransferState.WAITING_RECEPTION ? R.drawable.im_transfer_bg_unopen : R.drawable.im_transfer_bg_opened;
        backgroundView.setBackground(ContextCompat.getDrawable(context, bgId));
        // The throttle is reset per bind, so its gating applies to the message currently shown.
        clickThrottle.reset();
    }

    void onItemClick(View root) {
        if (transfer == null) return;
        if (clickThrottle.tryPass()) {
            TransferDetailActivity.start(root.getContext(), new TransferItem(message, transfer));
        }
    }
}
