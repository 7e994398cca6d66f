/*
 * Starts a money transfer to the chat peer after confirming the wallet has a password set, then
 * sends a transfer message when the create screen succeeds. execute shows loading and observes
 * isPasswordSet once. handleWalletStatus opens the create screen under request code 9, offers to
 * open an account, or toasts the error. onActivityResult reads the extras, and sendTransfer fills
 * a plain transfer attachment addressed from the returned uid to the session id.
 */
package com.cynolio.msg.action;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.lifecycle.Observer;

import com.cynolio.R;
import com.cynolio.base.util.DateUtils;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.base.livedata.LiveDataHelper;
import com.cynolio.biz.transfer.TransferCreateActivity;
import com.cynolio.biz.wallet.activity.WalletInfoActivity;
import com.cynolio.common.dialog.DialogMaker;
import com.cynolio.service.entity.Message2;
import com.cynolio.service.entity.attach.TransferMessage;
import com.cynolio.service.entity.msg.SubMsgType;
import com.cynolio.service.message.MessageFactory;
import com.cynolio.service.model.TransferState;
import com.cynolio.service.model.TransferStatus;
import com.cynolio.service.response.Result;
import com.cynolio.viewmodel.WalletViewModel;

/**
 * 转账
 */
public class TransferAction extends InputAction {

    public TransferAction() {
        super(R.drawable.im_message_plus_transfer_selector, R.string.input_panel_transfer);
    }

    @Override
    protected void execute() {
        WalletViewModel walletViewModel = getActivity().getViewModel(WalletViewModel.class);
        DialogMaker.showLoading(getActivity());

        LiveDataHelper.observeOnce(getActivity(), walletViewModel.isPasswordSet(),
                (Observer<Result<Boolean>>) result -> handleWalletStatus(result));
    }

    private void handleWalletStatus(Result<Boolean> result){
        // Closed first, so every branch, including a failed check, leaves no loading dialog open.
        DialogMaker.dismissLoading();

        if(result.isSuccess()){
            // A null flag is treated as no password, so the account dialog is shown.
            boolean isOk = result.getData() != null && result.getData();
            if(isOk){
                // Only the session id and a request code built from 9 are passed to the create
                // screen.
                TransferCreateActivity.start(
                        getActivity(), getSessionId(), makeRequestCode(9));
            }
            else{
                DialogMaker.createBuilder(getActivity()).
                        setTitle3("提示").
                        setMessage("你还未开户，请先开户").setCancelable(true).
                        setOkButton("去开户", (dialog, which) -> goOpenAccount(dialog, which)).
                        setCancelButton("取消", TransferAction::ignoreDialog).
                        show3();
            }
        }
        else{
            ToastUtils.showToast(getActivity(), result.getMessage());
        }
    }

    private static void ignoreDialog(DialogInterface dialog, int which) {
    }

    private void goOpenAccount(DialogInterface dialog, int which) {
        WalletInfoActivity.startForBind(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 9) {
            if(resultCode == Activity.RESULT_OK){
                // Absent extras fall back to 0 for uid, time and amount, and to null for the
                // strings; none are validated before sending.
                final long uid = data.getLongExtra("uid", 0);
                final String requestNo = data.getStringExtra("id");
                final String note = data.getStringExtra("note");
                final long transferTime = data.getLongExtra("time", 0);
                final long amount = data.getLongExtra("amount", 0);
                final String uuid = data.getStringExtra("uuid");

                sendTransfer(uuid, uid, requestNo, amount, note, transferTime);
            }
        }
    }

    private void sendTransfer(String uuid, long uid, String requestNo, long amount,
                              String note, long transferTime){
        TransferMessage.PlainTransferMessage transfer = new TransferMessage.PlainTransferMessage();
        // The same uuid goes both to the attachment and to createTransferMessage.
        transfer.setUuid(uuid);
        transfer.setUid(uid);
        transfer.setRequestNo(requestNo);
        transfer.setNote(note);
        transfer.setAmount(amount);
        // The numeric time from the result is stored as text, formatted with DATE_TIME_PATTERN.
        transfer.setTransferTime(
                DateUtils.format(transferTime, DateUtils.DATE_TIME_PATTERN));

        // The transfer starts as waiting for reception while its status is SUCCESS. toUid is the
        // session id, and fromUid repeats the returned uid.
        transfer.setTransferStatus(TransferState.WAITING_RECEPTION);
        transfer.setToUid(getSessionId());
        transfer.setFromUid(uid);
        transfer.setStatus(TransferStatus.SUCCESS);

        final Message2 msg = MessageFactory.createTransferMessage(
                uuid, getSessionId(), getSessionType(), transfer);
        // The TRANSFER_INIT sub type is set on the built message before it goes to the page
        // controller.
        msg.setSubMsgType(SubMsgType.TRANSFER_INIT.name());

        sendMessage(msg);
    }

}
