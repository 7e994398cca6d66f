/*
 * Shows a profile card for another account: avatar, alias and nickname, ID, and either an
 * add-friend action or friend controls (chat, delete, blacklist and star switches, alias editing).
 * It also shows team-member removal and mute when the card is opened with a nonzero dataId.
 * onCreate reads the intent extras and then observes the contact from friendRepository;
 * handleVerifyResult caches it in friendInfo and fills the views. The bits in
 * friendInfo.friendInfo are shared state: onCheckedChanged compares switch positions against them,
 * and the result handlers change them only after the server reports success, or put the switch
 * back otherwise.
 */
package com.cynolio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynolio.R;
import com.cynolio.activity.vm.FriendActivityVM;
import com.cynolio.base.AppContextHolder;
import com.cynolio.base.util.NetworkUtils;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.common.dialog.DialogUtils;
import com.cynolio.common.dialog.EditDialog;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.common.widget.CustomSwitch;
import com.cynolio.msg.P2PMessageActivity;
import com.cynolio.service.entity.FriendContact;
import com.cynolio.service.entity.FriendSource;
import com.cynolio.service.entity.UserInfo;
import com.cynolio.service.response.Result;
import com.cynolio.service.viewmodel.ContactViewModel;
import com.cynolio.widget.CharacterImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BusinessCardActivity extends FriendActivityVM implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private CharacterImageView headIcon;
    private TextView idTv;
    private TextView aliasTv;
    private TextView nickTv;

    private TextView aliasLabel;
    private RelativeLayout toChatLayout, toCallLayout;
    private TextView addFriendTv, deleteTv;

    private View opLayout;
    private View addStarView, addBlackView;
    private CustomSwitch starSwitch, blackSwitch;

    /**
     * Set by handleVerifyResult from a non-null contact. onCheckedChanged and the blacklist, star
     * and alias result handlers dereference it, so they rely on that having run first.
     */
    private FriendContact friendInfo;
    private ContactViewModel viewModel;
    /**
     * The viewed user. dataId below is the id passed to removeTeamMembers and updateTeamMute; it
     * is 0 when none was given, which hides the team controls.
     */
    private long account;
    private long dataId;
    private View teamOpLayout;
    private View setMemberMuteView;
    private View deleteMemberView;
    /**
     * Mute state of this member. It starts from the "mute" extra and flips only when the server
     * confirms a change.
     */
    private boolean muted;
    private TextView muteTv;

    public static void start(Context context, long account) {
        // Passes dataId 0 and muted false, so the team-member controls stay hidden.
        start(context, account, 0, false);
    }

    public static void start(Context context, long account, long dataId, boolean muted) {
        // The session's own account is routed to SelfBusinessActivity, so the start methods never
        // open this card for one's own account.
        if (account == AppContextHolder.getSessionId()) {
            SelfBusinessActivity.start(context);
        } else {
            Intent intent = new Intent();
            intent.setClass(context, BusinessCardActivity.class);
            // The keys "account", "data" and "mute" must match those read in initArguments.
            intent.putExtra("account", account);
            intent.putExtra("data", dataId);
            intent.putExtra("mute", muted);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_card);
        // Fetched before anything observes, because removeMember and doMuteMembers call it.
        viewModel = getViewModel(ContactViewModel.class);
        initToolBar();
        // Arguments are read before observeFriend, which needs account, dataId and muted.
        initArguments();
        initViews();
        // Must follow initViews, since it attaches listeners to the views found there.
        bindListeners();
        observeFriend();
    }

    private void initToolBar() {
        TitleOptions options = new TitleOptions();
        options.title = "" + getString(R.string.detail_info2);
        initTitle(R.id.tool_bar, options);
    }

    private void initArguments() {
        // Missing extras fall back to 0 and false.
        account = getIntent().getLongExtra("account", 0);
        dataId = getIntent().getLongExtra("data", 0);
        muted = getIntent().getBooleanExtra("mute", false);
    }

    private void initViews() {
        headIcon = (CharacterImageView) findViewById(R.id.head_icon);

        aliasTv = (TextView) findViewById(R.id.alias_tv);
        nickTv = (TextView) findViewById(R.id.nick_tv);
        idTv = (TextView) findViewById(R.id.id_tv);

        aliasLabel = (TextView) findViewById(R.id.alias);
        addStarView = findViewById(R.id.add_star);
        addBlackView = findViewById(R.id.add_black);

        addFriendTv = (TextView) findViewById(R.id.add_friend);
        toChatLayout = (RelativeLayout) findViewById(R.id.to_chat);
        toCallLayout = (RelativeLayout) findViewById(R.id.to_call);
        deleteTv = (TextView) findViewById(R.id.delete);
        opLayout = findViewById(R.id.op_layout);
        blackSwitch = (CustomSwitch) findViewById(R.id.black_switch);
        starSwitch = (CustomSwitch) findViewById(R.id.star_switch);

        teamOpLayout = findViewById(R.id.team_op_layout);
        setMemberMuteView = findViewById(R.id.set_member_mute);
        deleteMemberView = findViewById(R.id.delete_member);
        muteTv = (TextView) findViewById(R.id.mute_text);
    }

    private void bindListeners() {
        aliasLabel.setOnClickListener(this);
        toChatLayout.setOnClickListener(this);
        toCallLayout.setOnClickListener(this);
        deleteTv.setOnClickListener(this);
        addFriendTv.setOnClickListener(this);
        blackSwitch.setOnCheckedChangeListener(this);
        starSwitch.setOnCheckedChangeListener(this);

        deleteMemberView.setOnClickListener(this);
        setMemberMuteView.setOnClickListener(this);
    }

    private void observeFriend() {
        // A dataId of 0 hides the mute and remove-member controls.
        teamOpLayout.setVisibility(dataId == 0 ? View.GONE : View.VISIBLE);
        muteTv.setText(getString(muted ? R.string.cancel_mute : R.string.mute));
        // Each delivery of the contact reruns handleVerifyResult and refreshes the whole card.
        friendRepository.setFriendFlag(account, true).observe(this, this::handleVerifyResult);
    }

    private void handleVerifyResult(FriendContact contact) {
        // A null contact is treated as a load failure: a toast, then the activity closes.
        if (contact == null) {
            ToastUtils.show(BusinessCardActivity.this, R.string.data_error);
            finish();
            return;
        }

        headIcon.setAvatar(contact.getPreferredName(), contact.getMobile());
        friendInfo = contact;
        setNames(contact.getAlias(), contact.getUserName());
        UserInfo userInfo = contact.userInfo;
        // Without userInfo the ID line shows just "ID:".
        String userId = userInfo != null ? userInfo.getUserId() : "";
        idTv.setText("ID:" + userId);

        // Non-friends see only the add-friend action; delete, the alias label, both switch rows
        // and the chat/call layout are hidden.
        if(contact.isNotFriend()) {
            opLayout.setVisibility(View.GONE);
            deleteTv.setVisibility(View.GONE);
            addBlackView.setVisibility(View.GONE);
            addStarView.setVisibility(View.GONE);
            aliasLabel.setVisibility(View.GONE);
            addFriendTv.setVisibility(View.VISIBLE);
        }
        else {
            opLayout.setVisibility(View.VISIBLE);
            deleteTv.setVisibility(View.VISIBLE);
            addBlackView.setVisibility(View.VISIBLE);
            addStarView.setVisibility(View.VISIBLE);
            aliasLabel.setVisibility(View.VISIBLE);
            addFriendTv.setVisibility(View.GONE);

            // Bit 0x0001 of bits backs the black switch and bit 0x0004 the star switch.
            // setChecked here fires onCheckedChanged, which returns early because the bit already
            // matches.
            blackSwitch.setChecked((contact.friendInfo.getBits() & 0x0001) != 0);
            starSwitch.setChecked((contact.friendInfo.getBits() & 0x0004) != 0);
        }
    }

    private void setNames(String alias, String username) {
        // With no alias the nickname becomes the main line in color_4D5E74 at 17 sp. With an
        // alias, the alias takes the main line and the nickname follows a "昵称: " label in
        // color_949BA1.
        if (TextUtils.isEmpty(alias)) {
            aliasTv.setVisibility(View.GONE);
            nickTv.setTextColor(getResources().getColor(R.color.color_4D5E74));
            nickTv.setText(username);
            nickTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        } else {
            aliasTv.setVisibility(View.VISIBLE);
            nickTv.setTextColor(getResources().getColor(R.color.color_949BA1));
            aliasTv.setText(alias);
            nickTv.setText("昵称: " + username);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alias:
                showAliasDialog();
                break;
            case R.id.to_chat:
                P2PMessageActivity.start(this, account, null);
                break;
            case R.id.to_call: // todo
                // The call entry only shows a toast.
                ToastUtils.show(v.getContext(), R.string.rtc_call_todo);
                break;
            case R.id.delete:
                confirmDeleteFriend();
                break;
            case R.id.add_friend:
                onAddFriend();
                break;
            case R.id.delete_member:
                confirmDeleteMember();
                break;
            case R.id.set_member_mute:
                // The mute action targets just this one account.
                muteMembers(Collections.singletonList(account));
                break;
        }
    }

    private void onAddFriend() {
        // Sends the request with an empty string and source FriendSource.CARD.
        addFriend(account, "", FriendSource.CARD).observe(this, this::onAddFriendResult);
    }

    private void onAddFriendResult(Boolean result) {
        // On success the chat opens and this card closes; null or false leaves the card as it is.
        if (result != null && result) {
            P2PMessageActivity.start(this, account, null);
            finish();
        }
    }

    private void confirmDeleteFriend() {
        String message = getString(R.string.sure_delete_friend);
        DialogUtils.confirm(this, getString(R.string.tips), message).observe(this, this::onDeleteConfirmed);
    }

    private void onDeleteConfirmed(Boolean confirmed) {
        if (confirmed != null && confirmed) {
            // Only an explicit confirmation proceeds; the result of queryFriend(account) decides
            // what happens next.
            queryFriend(account).observe(this, this::onDeleteFriendResult);
        }
    }

    private void onDeleteFriendResult(Boolean result) {
        if (result != null && result) {
            // After success the app goes to WelcomeActivity through startFromCurrent(0) and this
            // card closes.
            WelcomeActivity.startFromCurrent(0);
            finish();
        }
    }

    private void confirmDeleteMember() {
        String message = getString(R.string.sure_delete_member);
        DialogUtils.confirm(this, getString(R.string.tips), message).observe(this, this::onDeleteMemberConfirmed);
    }

    private void onDeleteMemberConfirmed(Boolean confirmed) {
        if (confirmed != null && confirmed) {
            removeMember();
        }
    }

    private void removeMember() {
        // Connectivity is checked first, so no request is made while offline.
        if (!NetworkUtils.isAvailable(this)) {
            ToastUtils.show(BusinessCardActivity.this, R.string.network_is_not_available);
        } else {
            List<Long> members = new ArrayList<>();
            members.add(account);
            // handleDirectAddResult closes the card on success and shows a toast either way.
            viewModel.removeTeamMembers(dataId, members).observe(this, this::handleDirectAddResult);
        }
    }

    private void handleDirectAddResult(Result result) {
        if (result.isSuccess()) {
            finish();
            ToastUtils.show(BusinessCardActivity.this, getString(R.string.remove_member_success));
        } else {
            ToastUtils.show(BusinessCardActivity.this, getString(R.string.remove_member_failed));
        }
    }

    private void muteMembers(List<Long> members) {
        // Unmuting goes straight to the server; only muting asks for confirmation first.
        if(muted)
            doMuteMembers(members);
        else {
            String message = getString(R.string.sure_mute_member);
            DialogUtils.confirm(this, getString(R.string.tips), message)
                    .observe(this, confirmed -> onMuteConfirmed(members, confirmed));
        }
    }

    private void onMuteConfirmed(List members, Boolean confirmed) {
        if(confirmed != null && confirmed) {
            doMuteMembers(members);
        }
    }

    private void doMuteMembers(List<Long> members) {
        if (!NetworkUtils.isAvailable(this)) {
            ToastUtils.show(BusinessCardActivity.this, R.string.network_is_not_available);
        } else {
            // Requests the opposite of the current state: muted true sends false, muted false
            // sends true.
            viewModel.updateTeamMute(dataId, !muted, members).
                    observe(this, this::onMemberMuteResult);
        }
    }

    private void onMemberMuteResult(Result result) {
        if(result.isSuccess()) {
            // The state flips only on success, so a failed request leaves both the label and muted
            // unchanged.
            muted = !muted;
            muteTv.setText(getString(muted ? R.string.cancel_mute : R.string.mute));
            ToastUtils.show(BusinessCardActivity.this, getString(muted ? R.string.mute_member_success : R.string.cancel_mute_member_success));
        }
        else {
            // muted still holds the old state here, so muted true means an unmute failed and picks
            // cancel_mute_member_failed.
            ToastUtils.show(BusinessCardActivity.this, getString(muted ? R.string.cancel_mute_member_failed : R.string.mute_member_failed));
        }
    }

    private void toggleBlack(boolean black) {
        // Joining the blacklist needs confirmation; leaving it is sent directly.
        if (black) {
            DialogUtils.confirm(this, getString(R.string.join_black), getString(R.string.join_black_tips))
                    .observe(this, this::onBlackToggled);
        } else {
            friendRepository.setBlocked(account, false).observe(this, this::onRemoveBlackResult);
        }
    }

    private void onBlackToggled(Boolean result) {
        if (result != null && result) {
            friendRepository.setBlocked(account, true).observe(this, this::onJoinBlackResult);
        } else {
            // The listener is detached so resetting the switch does not call onCheckedChanged.
            // Declining leaves the switch off, matching the unchanged bit.
            blackSwitch.setOnCheckedChangeListener(null);
            blackSwitch.setChecked(false);
            blackSwitch.setOnCheckedChangeListener(this);
        }
    }

    private void onJoinBlackResult(Boolean result) {
        if (result != null && result) {
            ToastUtils.show(BusinessCardActivity.this, getString(R.string.join_black_list_success));
            // Setting bit 0x0001 in the cache makes later onCheckedChanged calls treat the switch
            // as already on.
            long utime = friendInfo.friendInfo.getBits() | 0x0001;
            friendInfo.friendInfo.setBits(utime);
        } else {
            // A failed join puts the switch back off; the cached bit was never set.
            blackSwitch.setOnCheckedChangeListener(null);
            blackSwitch.setChecked(false);
            blackSwitch.setOnCheckedChangeListener(this);
        }
    }

    /**
     * A failed removal puts the switch back on. The bit stays set.
     */
    private void onRemoveBlackResult(Boolean result) {
        if (result != null && result) {
            ToastUtils.show(BusinessCardActivity.this, getString(R.string.remove_black_list_success));
            // The long mask clears only bit 0x0001 and keeps the upper 32 bits.
            long utime = friendInfo.friendInfo.getBits() & ~0x0001L;
            friendInfo.friendInfo.setBits(utime);
        } else {
            blackSwitch.setOnCheckedChangeListener(null);
            blackSwitch.setChecked(true);
            blackSwitch.setOnCheckedChangeListener(this);
        }
    }

    private void toggleStar(boolean star) {
        // The requested state is captured in the lambda so the handler knows which way to update
        // or revert.
        friendRepository.setStarred(account, star).observe(this, r -> onStarResult(star, r));
    }

    private void onStarResult(boolean star, Boolean result) {
        if (result != null && result) {
            int info = star ? R.string.join_star_list_success : R.string.remove_star_list_success;
            ToastUtils.show(BusinessCardActivity.this, getString(info));
            // ~0x0004 is the int -5, sign-extended to a long mask that clears only bit 0x0004.
            // Example: bits 5 (0b101) with star false gives 5 & ~4 = 1; star true on 1 gives 1 | 4
            // = 5.
            long utime = star ? (friendInfo.friendInfo.getBits() | 0x0004) : (friendInfo.friendInfo.getBits() & ~ 0x0004);
            friendInfo.friendInfo.setBits(utime);
        } else {
            starSwitch.setOnCheckedChangeListener(null);
            // On failure the switch returns to the opposite of the requested state, with the
            // listener detached so no new request starts.
            starSwitch.setChecked(!star);
            starSwitch.setOnCheckedChangeListener(this);
        }
    }

    private void showAliasDialog() {
        // Opens the dialog with an empty starting text; onAliasEntered receives the entered
        // string.
        EditDialog.show(this, getString(R.string.set_alias),"",
                getString(R.string.set_alias_hint), true, true, this::onAliasEntered);
    }

    private void onAliasEntered(String alias) {
        setAlias(alias);
    }

    private void setAlias(String alias) {
        // alias is captured so the labels show exactly what was sent.
        friendRepository.setRemark(account, alias).observe(this, r -> onAliasSet(alias, r));
    }

    private void onAliasSet(String alias, Boolean result) {
        if (result != null && result) {
            // Only the labels change. The nickname comes from the cached contact, and an empty
            // alias returns to the nickname-only layout.
            setNames(alias, friendInfo.getUserName());
        }
    }

    /**
     * Programmatic setChecked calls also land here. The early return fires whenever the switch
     * already agrees with the cached bit, so only real changes reach the server.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.black_switch:
                if (((friendInfo.friendInfo.getBits() & 0x0001) != 0) == isChecked)
                    return;
                toggleBlack(isChecked);
                break;
            case R.id.star_switch:
                if (((friendInfo.friendInfo.getBits() & 0x0004) != 0) == isChecked)
                    return;
                toggleStar(isChecked);
                break;
        }
    }
}
