/*
 * Shows the sender's portrait and nickname views on top of BaseMessageHolder2, and opens the
 * sender's business card when the portrait is tapped. On each bind it loads the sender's friend
 * details for the avatar, writes the creation time, and starts the expiry countdown for messages
 * whose bits enable an interval. Subclasses call super.initViews and super.bind first, then fill
 * their own content views from the attachment. The countdown starts at most once per message: the
 * first bind sets expireTime, calls sendMessage and saves, and later binds see a non-zero
 * expireTime and skip it.
 */
package com.cynolio.msg.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynolio.R;
import com.cynolio.activity.BusinessCardActivity;
import com.cynolio.base.livedata.LiveDataHelper;
import com.cynolio.base.util.DateUtils;
import com.cynolio.service.entity.FriendContact;
import com.cynolio.service.entity.Message2;
import com.cynolio.service.model.IntervalCodec;
import com.cynolio.service.viewmodel.SessionViewModel;

public abstract class BaseMessageHolder extends BaseMessageHolder2 {

    protected TextView nicknameView;

    public BaseMessageHolder(ViewGroup parent, int layoutResId, SessionViewModel callback) {
        super(parent, layoutResId, callback);
    }

    @Override
    public void initViews() {
        super.initViews();
        portraitView = findView(R.id.message_item_portrait_left);
        nicknameView = findView(R.id.message_item_nickname);
        // The listener reads this.message at tap time, so a recycled row opens the card of the
        // message bound last, not the one bound when the listener was set.
        portraitView.setOnClickListener(view -> handleClick(view));
    }

    private void handleClick(View view) {
        // Taps that arrive before the first bind are ignored.
        if (this.message == null) return;
        BusinessCardActivity.start(context, this.message.getFrom());
    }

    @Override
    protected void bind(Message2 message) {
        super.bind(message);

        // One-shot observation, applied only if the row still shows this message. A null friend sets
        // the avatar with a null name and mobile.
        LiveDataHelper.observeForeverOnce(
                callback.getFriendRepo().getFriendDetailLive(message.getFrom()), (result) -> {
                    if (this.message == message) {
                        updateAvatar(result);
                    }
                });

        this.timeView.setText(DateUtils.format(message.getCreateTime(), DateUtils.DateFormatType.LONG));

        // start the expiry countdown the first time the message is shown
        if (IntervalCodec.isEnabled(message.getBits())) {
            if (message.getExpireTime() != 0L) {
                return;
            } else {
                // The expiry time is absolute wall-clock milliseconds: an interval of 10000 ms
                // bound at time T gives an expireTime of T + 10000.
                long timeMilli = IntervalCodec.getIntervalMillis(message.getBits());
                long expireTime = System.currentTimeMillis() + timeMilli;
                message.setExpireTime(expireTime);

                // expireTime is set on the message before it is saved, so the stored copy carries
                // it and the next bind returns early.
                callback.sendMessage(
                        message.getUuid(), message.getSessionId(), message.getSessionType(), timeMilli);
                // 保存到消息数据库
                callback.getMessageRepo().saveMessage(message);
            }
        }
    }

    private void updateAvatar(FriendContact result){
        // A missing friend gives setAvatar(null, null) rather than keeping the avatar of the row's
        // previous message.
        portraitView.setAvatar(result != null ? result.getPreferredName() : null, result != null ? result.getMobile() : null);
    }
}
