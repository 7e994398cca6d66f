/*
 * Shows the user's own transfer message. View lookup, binding and click handling are passed to one
 * TransferViewHelper per holder. Each of these runs after the matching base-class step, and
 * initViews binds the helper's views before any bind uses them.
 */
package com.cynolio.msg.holder;

import android.view.View;
import android.view.ViewGroup;

import com.cynolio.R;
import com.cynolio.service.entity.Message2;
import com.cynolio.service.viewmodel.SessionViewModel;

public class RightTransferHolder extends OwnMessageHolder {

    private TransferViewHelper transferHolder = new TransferViewHelper();

    @Override
    protected void onBind(Message2 data) {
        bind((Message2) data);
    }

    public RightTransferHolder(ViewGroup parent, SessionViewModel callback) {
        super(parent, R.layout.im_message_right_transfer_item, callback);
    }

    @Override
    public void initViews() {
        super.initViews();
        transferHolder.bindViews(itemView);
    }

    @Override
    protected void bind(Message2 data) {
        super.bind(data);
        transferHolder.bindMessage(data);
    }

    @Override
    public void onBodyClick(View v) {
        super.onBodyClick(v);
        transferHolder.onItemClick(v);
    }
}
