/*
 * Sends a contact card: the user picks a peer, the peer's friend record is loaded, and after a
 * confirm dialog a card message is sent. execute starts the picker under request code 4, and
 * onActivityResult extracts the peer id. loadCard then waits on the friend LiveData and
 * confirmSend asks the user. onConfirmed passes the card to sendCard only on a true answer.
 */
package com.cynolio.msg.action;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.cynolio.R;
import com.cynolio.common.dialog.DialogUtils;
import com.cynolio.service.entity.FriendContact;
import com.cynolio.service.entity.attach.CardAttachment;
import com.cynolio.service.picker.PickerIntents;
import com.cynolio.service.message.MessageFactory;
import com.cynolio.service.model.ActionRequest;
import com.cynolio.service.viewmodel.FriendViewModel;

/**
 * 发送名片
 */
public class CardAction extends InputAction {

    public CardAction() {
        super(R.drawable.im_message_plus_card_selector, R.string.input_panel_card);
    }

    @Override
    protected void execute() {
        getActivity().startActivityForResult(
                PickerIntents.newPickIntentExtra(getActivity(), 0),
                makeRequestCode(4)
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is not checked; only a PeerAction from the picker's result leads on to
        // loading the card.
        if(requestCode == 4){
            ActionRequest biz = PickerIntents.getBizAlt(data);
            if(biz == null || !(biz instanceof ActionRequest.PeerAction)){
                return;
            }

            ActionRequest.PeerAction peerAction = ((ActionRequest.PeerAction) biz);
            loadCard(peerAction.getId());
        }
    }

    private void loadCard(Long uid){
        // Inside the anonymous observer, this refers to the observer itself, which removeObserver
        // needs, so the action is reached through that instead.
        final CardAction that = this;
        // confirmSend runs for each value the friend LiveData emits until the first non-null friend arrives.
        final LiveData<FriendContact> friend = getActivity().getViewModel(FriendViewModel.class)
                .getFriend(uid);
        friend.observe(getActivity(), new Observer<FriendContact>() {
            @Override
            public void onChanged(FriendContact card) {
                if (card != null) {
                    friend.removeObserver(this);
                }
                that.confirmSend(card);
            }
        });
    }

    private void confirmSend(FriendContact card){
        // Null emissions from the friend LiveData end here, before any dialog is shown.
        if(card == null){
            return;
        }

        DialogUtils.confirm(getActivity(), "", getActivity().getString(R.string.send_card_tips, card.getPreferredName()))
                .observe(getActivity(), sure -> onConfirmed(card, sure));
    }

    private void onConfirmed(FriendContact card, Boolean sure){
        // A null or false answer from the dialog sends nothing.
        if (sure != null && sure) {
            sendCard(card);
        }
    }

    private void sendCard(@NonNull FriendContact card) {
        CardAttachment cardMsg = new CardAttachment();
        // The card carries the friend's user name, the friend id as user id, and the formatted
        // phone number.
        cardMsg.setUserName(card.getUserName());
        cardMsg.setUserId(card.getFriendId());
        cardMsg.setMobile(card.getFormattedPhone());

        sendMessage(MessageFactory.createCardMessage(getSessionId(), getSessionType(), cardMsg));
    }

}
