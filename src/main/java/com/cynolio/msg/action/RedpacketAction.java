/*
 * Starts sending a red packet after checking that the user's wallet has a password set. execute
 * shows a loading dialog and observes isPasswordSet once. handleWalletStatus then opens the create
 * screen under request code 7, offers to open an account, or shows the error. When the create
 * screen returns OK, onActivityResult sends a packet message built from its extras.
 */
package com.cynolio.msg.action;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.lifecycle.Observer;

import com.cynolio.R;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.base.livedata.LiveDataHelper;
import com.cynolio.biz.redpacket.activity.RedpacketCreateActivity;
import com.cynolio.biz.wallet.activity.WalletInfoActivity;
import com.cynolio.common.dialog.DialogMaker;
import com.cynolio.service.entity.Message2;
import com.cynolio.service.entity.attach.HongbaoAttachment;
import com.cynolio.service.entity.msg.SubMsgType;
import com.cynolio.service.message.MessageFactory;
import com.cynolio.service.model.RedpacketType;
import com.cynolio.service.response.Result;
import com.cynolio.viewmodel.WalletViewModel;

/**
 * 发红包
 */
public class RedpacketAction extends InputAction {
    /**
     * Passed to the create screen to tell it whether the session is a group.
     */
    final private boolean isGroup;

    public RedpacketAction(boolean isGroup) {
        super(R.drawable.im_message_plus_redpacket_selector, R.string.input_panel_redpacket);
        this.isGroup = isGroup;
    }

    @Override
    protected void execute() {
        WalletViewModel walletViewModel = getActivity().getViewModel(WalletViewModel.class);
        DialogMaker.showLoading(getActivity());

        LiveDataHelper.observeOnce(getActivity(), walletViewModel.isPasswordSet(),
                (Observer<Result<Boolean>>) result -> handleWalletStatus(result));
    }

    private void handleWalletStatus(Result<Boolean> result){
        // Dismissed before branching, so the loading dialog closes on success and failure alike.
        DialogMaker.dismissLoading();

        if(result.isSuccess()){
            // A null flag counts as not set and leads to the account dialog.
            boolean isOk = result.getData() != null && result.getData();
            if(isOk){
                // isGroup and a request code built from 7 go to the create screen;
                // onActivityResult matches the same 7.
                RedpacketCreateActivity.start(
                        getActivity(), getSessionId(), isGroup, makeRequestCode(7));
            }
            else{
                DialogMaker.createBuilder(getActivity()).
                        setTitle3("提示").
                        setMessage("你还未开户，请先开户").setCancelable(true).
                        setOkButton("去开户", (dialog, which) -> goOpenAccount(dialog, which)).
                        setCancelButton("取消", RedpacketAction::ignoreDialog).
                        show3();
            }
        }
        else{
            // On failure, the result's message is shown as is.
            ToastUtils.showToast(getActivity(), result.getMessage());
        }
    }

    /**
     * The cancel button gets no action of its own.
     */
    private static void ignoreDialog(DialogInterface dialog, int which) {
    }

    private void goOpenAccount(DialogInterface dialog, int which) {
        WalletInfoActivity.startForBind(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 7) {
            if(resultCode == Activity.RESULT_OK){
                // A missing uid defaults to 0 and missing strings to null. A missing type defaults
                // to the code of RedpacketType.NULL before find looks it up.
                sendRedpacket(
                        data.getLongExtra("uid", 0),
                        data.getStringExtra("id"),
                        data.getStringExtra("name"),
                        RedpacketType.find(data.getIntExtra("type", RedpacketType.NULL.getType())));
            }
        }
    }

    private void sendRedpacket(long uid, String redpacketId, String greeting, RedpacketType type){
        HongbaoAttachment redpacketInfo = new HongbaoAttachment();
        redpacketInfo.setUid(uid);
        redpacketInfo.setRedpacketId(redpacketId);
        redpacketInfo.setGreeting(greeting);
        redpacketInfo.setType(type);
        redpacketInfo.setOpenState(HongbaoAttachment.OpenState.CAN_OPEN);

        final Message2 msg = MessageFactory.createHongbaoMessage(getSessionId(), getSessionType(), redpacketInfo);
        msg.setSubMsgType(SubMsgType.HONGBAO_SEND.name());

        sendMessage(msg);
    }

}
