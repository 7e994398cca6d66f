/*
 * Binds one row of the red packet claim list from a pair made of the claim snapshot and the
 * claimer's profile. initViews caches the row's views once, and onBind fills them for each
 * OpenedUserData. Rows do not take clicks.
 */
package com.cynolio.biz.redpacket.activity.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynolio.ImageLoader;
import com.cynolio.R;
import com.cynolio.base.util.DateUtils;
import com.cynolio.common.adpter.BaseViewHolder;
import com.cynolio.service.entity.UserInfo;
import com.cynolio.service.model.RedpacketSnapshot;
import com.cynolio.service.util.MoneyFormat;

/**
 * One claimer: avatar, nick, claim time, amount and the luckiest mark.
 */
public class OpenedUserViewHolder extends BaseViewHolder<OpenedUserViewHolder.OpenedUserData> {

    private ImageView avatarView;
    private TextView nickView;
    private TextView timeView;
    private TextView amountView;
    private View luckiestView;

    public OpenedUserViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_redpacket_opened_user);
    }

    @Override
    public void initViews() {
        avatarView = findView(R.id.avatar);
        nickView = findView(R.id.nick);
        timeView = findView(R.id.time);
        amountView = findView(R.id.amount);
        luckiestView = findView(R.id.luckiest);
    }

    @Override
    protected void onBind(OpenedUserData data) {
        ImageLoader.loadAvatar(avatarView, data.user.getIcon());
        // Falls back to the claimer's uid as text when the profile has no nick.
        nickView.setText(data.user.getNick() != null ? data.user.getNick() : String.valueOf(data.snapshot.getUid()));
        // The pattern MM-dd HH:mm shows month, day and time, with no year.
        timeView.setText(DateUtils.format(data.snapshot.getReceiveTimeMillis(), "MM-dd HH:mm"));
        amountView.setText(MoneyFormat.formatCents("", data.snapshot.getAmountCents(), " 元"));
        // Set on every bind, so a recycled row that showed a luckiest claimer loses the mark, and
        // GONE closes its space.
        luckiestView.setVisibility(data.snapshot.isLuckiest() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    /**
     * onBind reads both fields without null checks, so callers must pass a snapshot and a profile.
     */
    public static class OpenedUserData {
        final RedpacketSnapshot snapshot;
        final UserInfo user;

        public OpenedUserData(RedpacketSnapshot snapshot, UserInfo user) {
            this.snapshot = snapshot;
            this.user = user;
        }
    }
}
