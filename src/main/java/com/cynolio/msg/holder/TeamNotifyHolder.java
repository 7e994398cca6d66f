/*
 * Shows a team notification tip. bind asks the view model for the notice text, built from sender,
 * session id, attachment and sub-type, as LiveData. The first value is observed once and shown as
 * link-capable text, or the body is hidden when the text is empty.
 */
package com.cynolio.msg.holder;

import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import com.cynolio.R;
import com.cynolio.base.livedata.LiveDataHelper;
import com.cynolio.service.entity.Message2;
import com.cynolio.service.entity.msg.SubMsgType;
import com.cynolio.service.viewmodel.SessionViewModel;

public class TeamNotifyHolder extends BaseMessageHolder2 {

    protected TextView bodyView;


    @Override
    protected void onBind(Message2 data) {
        bind((Message2) data);
    }

    public TeamNotifyHolder(ViewGroup parent, SessionViewModel callback) {
        super(parent, R.layout.im_message_team_notify_item, callback);
    }

    @Override
    public void initViews() {
        super.initViews();
        bodyView = (TextView) findView(R.id.message_item_body);
    }

    @Override
    protected void bind(Message2 data) {
        super.bind(data);
        SubMsgType subMsgType = SubMsgType.find(message.getSubMsgType());
        // Captured so that a late result is dropped if the holder was rebound to another message
        // before the LiveData delivered.
        final Message2 boundMessage = message;
        LiveData<CharSequence> tipText = callback.buildNoticeText(message.getFrom(), message.getSessionId(), message.getAttachment(), subMsgType);
        LiveDataHelper.observeForeverOnce(tipText, msgText -> {
            if (boundMessage != message) {
                return;
            }
            showText(msgText);
        });
    }

    private void showText(CharSequence msgText) {
        // Null or empty text hides the body instead of showing a blank line.
        if (TextUtils.isEmpty(msgText)) {
            bodyView.setVisibility(View.GONE);
        }
        else {
            bodyView.setVisibility(View.VISIBLE);
            bodyView.setText(msgText);
            bodyView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }




    @Override
    public boolean hasBodyActions(){
        return false;
    }

}
