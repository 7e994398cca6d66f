/*
 * Builds the team chat settings page on top of the inherited MessageSettingVM state: session id,
 * switch items and the team view model. initData registers three switch rows and the click
 * targets. setupItems fills in the title and switch values and keeps teamInfo updated from
 * getTeam. The toggle and click callbacks turn user actions into ContactViewModel calls. teamInfo
 * decides owner status, which selects both the wording and the request used to leave.
 */
package com.cynolio.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cynolio.R;
import com.cynolio.activity.vm.MessageSettingVM;
import com.cynolio.base.AppContextHolder;
import com.cynolio.base.util.DensityUtils;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.common.dialog.DialogUtils;
import com.cynolio.qrcode.encoder.QrCodeEncoder;
import com.cynolio.service.entity.msg.SessionType;
import com.cynolio.service.response.Result;
import com.cynolio.service.viewmodel.MiscViewModel;

/**
 * 群聊设置：群资料、群成员、群应用、群二维码，置顶、免打扰（我的成员位）、显示成员昵称，清空记录，
 * 退出群（群主则解散）。
 */
public class TeamSettingActivity extends MessageSettingVM {

    public static void open(Context context, long tid) {
        Intent intent = new Intent(context, TeamSettingActivity.class);
        intent.putExtra("session_id", tid);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_team_setting;
    }

    @Override
    protected SessionType getSessionType() {
        return SessionType.T;
    }

    @Override
    public void initData() {
        // Each row gets its own new MutableLiveData and this activity as listener; the parent view
        // id is what later tells the rows apart.
        items.add(new SwitchItem(findViewById(R.id.top_chat), getString(R.string.top_chat), new MutableLiveData<>(), this));
        items.add(new SwitchItem(findViewById(R.id.no_disturb), getString(R.string.no_disturb), new MutableLiveData<>(), this));
        items.add(new SwitchItem(findViewById(R.id.show_nick), "显示群成员昵称", new MutableLiveData<>(), this));
        // These five rows share onClick, which dispatches by view id.
        for (int id : new int[]{R.id.team_info, R.id.team_member, R.id.team_club, R.id.team_qr, R.id.quit_team}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void setupItems() {
        setTitleText(getString(R.string.chatting_info));
        setItemValue(R.id.no_disturb, sessionVM.isBlocked(sessionId));
        setItemValue(R.id.show_nick, sessionVM.isContact(sessionId));
        // teamInfo stays null until this delivers, and is replaced on each later update.
        sessionVM.getTeam(sessionId).observe(this, team -> teamInfo = team);
    }

    private boolean isOwner() {
        // While teamInfo is still null this returns false, so the page acts as it would for a
        // plain member until the team has loaded.
        return teamInfo != null && teamInfo.getOwner() == AppContextHolder.getSessionId();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The row is found from the switch's parent view; the show-nickname row goes straight to
        // the team repository and bypasses the superclass handling.
        if (((View) buttonView.getParent()).getId() == R.id.show_nick) {
            sessionVM.getTeamRepo().setNickShown(sessionId, isChecked);
            return;
        }
        super.onCheckedChanged(buttonView, isChecked);
    }

    /**
     * 免打扰：我在本群的成员位，成功后才缓存到本地；失败则把开关拨回。
     */
    @Override
    protected void onItemToggled(CompoundButton buttonView, boolean isChecked) {
        sessionVM.setTopFriend(sessionId, isChecked).observe(this, ok -> {
            // A null reply counts as failure, and the switch is then set back to the value it had
            // before the tap.
            if (ok == null || !ok) {
                ToastUtils.show(this, R.string.no_disturb_set_fail);
                setItemValue(R.id.no_disturb, !isChecked);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.team_info:
                // Before getTeam has delivered, a tap on team info does nothing.
                if (teamInfo != null) {
                    TeamInfoActivity.start(this, teamInfo, isOwner());
                }
                break;
            case R.id.team_member:
                TeamMemberListActivity.start(this, sessionId, true);
                break;
            case R.id.team_club:
                TeamClubListActivity.start(this, sessionId);
                break;
            case R.id.team_qr:
                getViewModel(MiscViewModel.class).getTeamQrCode(sessionId).observe(this, this::showQrCode);
                break;
            case R.id.quit_team:
                DialogUtils.confirm(this, null, isOwner() ? "确定解散该群？" : "确定退出该群？")
                        .observe(this, this::onQuitConfirmed);
                break;
            default:
                // Ids not handled here go to the superclass click handler.
                super.onClick(v);
                break;
        }
    }

    private void showQrCode(Result<String> result) {
        if (!result.isSuccess() || result.getData() == null) {
            ToastUtils.show(this, R.string.fetch_team_info_fail);
            return;
        }
        // The same pixel size is used for width and height, so the code is a square about 200 dp
        // wide.
        int size = DensityUtils.dp2px(200.0F);
        ImageView qrView = findViewById(R.id.team_qr_image);
        qrView.setImageBitmap(QrCodeEncoder.encode(result.getData(), size, size, null));
        qrView.setVisibility(View.VISIBLE);
    }

    /**
     * 群主解散群（/team/dismiss），其他成员退出（/team/member/leave）。
     */
    private void onQuitConfirmed(Boolean confirmed) {
        if (confirmed == null || !confirmed) {
            return;
        }
        // The owner path and the member path call different requests; the member path passes the
        // signed-in user's id along with the team id.
        LiveData<Result<Boolean>> quit = isOwner() ? sessionVM.deleteFriend(sessionId)
                : sessionVM.setFriendAlias(sessionId, AppContextHolder.getSessionId());
        // Only success closes the page; on failure it stays open and shows a toast.
        quit.observe(this, result -> {
            if (result.isSuccess()) {
                finish();
            } else {
                ToastUtils.show(this, R.string.team_apply_members_failed);
            }
        });
    }
}
