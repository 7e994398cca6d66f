/*
 * Shows a received transfer by handing view lookup, binding and tap handling to a
 * TransferViewHelper. initViews must run before bind so the helper has its views and context
 * before it fills them.
 */
package com.cynolio.msg.holder;

import android.view.View;
import android.view.ViewGroup;

import com.cynolio.R;
import com.cynolio.service.entity.Message2;
import com.cynolio.service.viewmodel.SessionViewModel;

/**
 * 接收到的转账
 */
public class LeftTransferHolder extends BaseMessageHolder {

    private TransferViewHelper helper = new TransferViewHelper();

    public LeftTransferHolder(ViewGroup parent, SessionViewModel callback) {
        super(parent, R.layout.im_message_left_transfer_item, callback);
    }

    @Override
    public void initViews() {
        super.initViews();
        helper.bindViews(itemView);
    }

    @Override
    protected void bind(Message2 message) {
        super.bind(message);
        helper.bindMessage(message);
    }

    @Override
    public void onBodyClick(View view) {
        super.onBodyClick(view);
        // The helper ignores taps when the bound message had no transfer attachment.
        helper.onItemClick(view);
    }
}
