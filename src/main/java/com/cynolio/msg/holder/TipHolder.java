/*
 * Shows a system tip message in three forms chosen by sub-type. SNAP tips get a clickable span
 * that opens a duration picker. NOT_FRIEND tips get a clickable span that adds the session peer as
 * a friend. Any other tip is plain text, and empty content hides the body. Adding a friend checks
 * the network, calls the friend repo and maps the Result to a Boolean, showing toasts along the
 * way. Choosing a new duration passes the type to the message repo and inserts a new snap tip.
 */
package com.cynolio.msg.holder;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.cynolio.R;
import com.cynolio.activity.VerifyFriendActivity;
import com.cynolio.base.util.NetworkUtils;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.base.livedata.LiveDataHelper;
import com.cynolio.helper.TimeDurationText;
import com.cynolio.service.entity.FriendSource;
import com.cynolio.service.entity.Message2;
import com.cynolio.service.entity.attach.AccountContent;
import com.cynolio.service.entity.msg.SessionType;
import com.cynolio.service.entity.msg.SubMsgType;
import com.cynolio.service.response.ErrorCode;
import com.cynolio.service.response.Result;
import com.cynolio.service.viewmodel.SessionViewModel;
import com.cynolio.widget.SnapSelectDialog;

public class TipHolder extends BaseMessageHolder2 {

    protected TextView bodyView;

    @Override
    protected void onBind(Message2 data) {
        bind((Message2) data);
    }

    public TipHolder(ViewGroup parent, SessionViewModel callback) {
        super(parent, R.layout.im_message_tip_item, callback);
    }

    @Override
    public void initViews() {
        super.initViews();
        bodyView = (TextView) findView(R.id.message_item_body);
    }

    @Override
    protected void bind(Message2 data) {
        super.bind(data);
        String content = message.getContent();
        // Sub-type handling only applies when there is content; empty content hides the body
        // whatever the type.
        if (TextUtils.isEmpty(content)) {
            bodyView.setVisibility(View.GONE);
        }
        else {
            bodyView.setVisibility(View.VISIBLE);
            if (TextUtils.equals(data.getSubMsgType(), SubMsgType.SNAP.name())) {
                bindSnapTip(data);
            }
            else if(TextUtils.equals(data.getSubMsgType(), SubMsgType.NOT_FRIEND.name())) {
                bindAddFriendTip(data);
            }
            else {
                bodyView.setText(content);
            }
        }
    }

    private void bindAddFriendTip(Message2 data) {
        SpannableString spannableString = new SpannableString(data.getContent());
        // The span runs from the last occurrence of the phrase to the end of the content. If the
        // phrase is missing, the text is still shown but nothing is clickable.
        int start = data.getContent().lastIndexOf("添加好友");
        if (start != -1) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    // Adds the session peer as a friend with an empty comment and CONTACT as the
                    // source. Only the first result is observed.
                    LiveDataHelper.observeForeverOnce(addFriend(data.getSessionId(), "", FriendSource.CONTACT), r -> {
                        onAddResult(r);
                    });
                }
            }, start, data.getContent().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        bodyView.setText(spannableString);
        bodyView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 添加好友
     */
    public LiveData<Boolean> addFriend(final long uid, String comment, FriendSource source) {
        // When offline, a toast is shown and an already-set false is returned, without calling the
        // repo.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.show(context, R.string.network_is_not_available);
            return LiveDataHelper.valueOf(false);
        }

        LiveData<Result> result = (LiveData) callback.getFriendRepo().addFriendWithSource(uid, comment, source, null);

        // The mapping runs for each Result the repo emits and returns that result's Boolean.
        return Transformations.map(result, r -> {
            return handleAddFriendResult(uid, source, r);
        });
    }

    /**
     * Success and "already friend" give true. "Needs apply" opens the verification screen and
     * gives null. "Self", "not exist" and any other code show a toast and give false.
     */
    private Boolean handleAddFriendResult(long uid, FriendSource src, Result r) {
        if (r.isSuccess()) {
            ToastUtils.showText(context, context.getString(R.string.add_friend_success));
            return true;
        }
        int code = r.getCode();
        if (code == ErrorCode.FRIEND_ADD_NEED_APPLY.getCode()) {
            VerifyFriendActivity.start(context, uid, src);
            return null;//not set result
        }
        else if (code == ErrorCode.FRIEND_ADD_SELF.getCode()) {
            // No return here, so this case falls through to the final false.
            ToastUtils.showText(context, context.getString(R.string.cannot_add_self));
        }
        else if (code == ErrorCode.FRIEND_ALREADY.getCode()) {
            ToastUtils.showText(context, context.getString(R.string.peer_already_friend));
            return true;
        }
        else if (code == ErrorCode.FRIEND_NOT_EXIST.getCode()) {
            ToastUtils.showText(context, context.getString(R.string.friend_account_not_exist));
        }
        else {
            ToastUtils.showText(context, context.getString(R.string.request_send_fail));
        }

        return false;
    }

    private void onAddResult(Boolean success) {
    }

    @Override
    public boolean hasBodyActions(){
        return false;
    }

    private void bindSnapTip(Message2 data) {
        SpannableString spannableString = new SpannableString(data.getContent());
        // A SNAP tip without an AccountContent attachment is shown with no clickable span.
        if (data.getAttachment() instanceof AccountContent) {
            AccountContent accountContent = (AccountContent) data.getAttachment();
            // The span starts at the first occurrence of the attachment text and always extends to
            // the end of the content. The close tip has no duration text, so it gets no span.
            int start = accountContent.getText() == null ? -1 : data.getContent().indexOf(accountContent.getText());
            if (start != -1) {
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        showSnapDialog(accountContent.getText());
                    }
                };
                spannableString.setSpan(clickableSpan, start, data.getContent().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        bodyView.setText(spannableString);
        bodyView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    private void showSnapDialog(String current) {
        // The dialog's callback gets the chosen type as an int, along with the span text captured
        // when the tip was bound.
        SnapSelectDialog dialog = SnapSelectDialog.show(context, true, true, type -> {
            setSnapType(current, type);
        });
        dialog.show();
    }

    private void setSnapType(String current, int type) {
        // The chosen type is turned into its duration text so it can be compared with the text
        // that was tapped.
        String newDuration = TimeDurationText.getDurationText(type);
        //修改类型一样
        if (TextUtils.equals(current, newDuration)) return;

        // The chosen type is passed to the message repo's setUnreadCount for this tip's session.
        callback.getMessageRepo().setUnreadCount(message.getSessionId(), message.getSessionType(), type);

        String tipText;
        // Empty duration text picks the close tip; otherwise the duration is formatted into the
        // set-duration tip.
        if (!TextUtils.isEmpty(newDuration)) {
            tipText = context.getString(R.string.set_message_snap_tips, newDuration);
        }
        else {
            tipText = context.getString(R.string.close_snap_type);
        }

        // The new tip is inserted with the duration text alongside it; the session type string is
        // converted with SessionType.valueOf.
        callback.getMessageRepo().insertSnapMessage(message.getSessionId(), SessionType.valueOf(message.getSessionType()), tipText, newDuration);
    }

}
