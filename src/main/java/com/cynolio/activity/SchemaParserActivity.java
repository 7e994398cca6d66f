/*
 * Resolves a scanned or pasted QR link, acts on it, then closes itself. The content extra goes to
 * MiscViewModel.getUserProfile. onParsed either opens a user's card or hands a team to onTeam.
 * onTeam opens the chat if the signed-in user is already a member; otherwise it asks, then joins
 * through ContactViewModel.queryTeamInfo and onJoined. Every path ends in done, which reports
 * RESULT_OK, or in onFail or a plain finish, which leave the caller with the default cancelled
 * result.
 */
package com.cynolio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.cynolio.R;
import com.cynolio.base.AppContextHolder;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.common.activity.BaseActivity;
import com.cynolio.common.dialog.DialogMaker;
import com.cynolio.common.dialog.DialogUtils;
import com.cynolio.msg.TeamMessageActivity;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.entity.TeamMember;
import com.cynolio.service.model.QrCodeType;
import com.cynolio.service.model.TeamDetailData;
import com.cynolio.service.response.Result;
import com.cynolio.service.viewmodel.ContactViewModel;
import com.cynolio.service.viewmodel.MiscViewModel;

import java.util.List;

/**
 * 解析扫码或剪贴板得到的二维码链接（/qr/query）：用户码打开名片，群码打开群聊或加入该群（/team/joinQr）。
 */
public class SchemaParserActivity extends BaseActivity {

    /**
     * The raw link, kept because the join request after confirmation sends it again.
     */
    private String content;

    public static void start(Activity activity, String content, int requestCode) {
        Intent intent = new Intent(activity, SchemaParserActivity.class);
        intent.putExtra("content", content);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        content = getIntent().getStringExtra("content");
        // A missing or empty extra fails at once, before any loading dialog is shown.
        if (TextUtils.isEmpty(content)) {
            onFail(null);
            return;
        }
        DialogMaker.showLoading(this);
        getViewModel(MiscViewModel.class).getUserProfile(content).observe(this, this::onParsed);
    }

    private void onParsed(Result<TeamDetailData> result) {
        // The loading dialog is dismissed first, so every branch below starts without it.
        DialogMaker.dismissLoading();
        TeamDetailData data = result.getData();
        if (!result.isSuccess() || data == null) {
            onFail(result.getMessage());
        } else if (QrCodeType.USER.name().equals(data.getType()) && data.getOwner() != null) {
            BusinessCardActivity.start(this, data.getOwner().getUid());
            done();
        } else if (QrCodeType.TEAM.name().equals(data.getType()) && data.getTeamInfo() != null) {
            onTeam(data.getTeamInfo(), data.getMembers());
        } else {
            onFail(null);
        }
    }

    private void onTeam(TeamInfo team, List<TeamMember> members) {
        if (members != null) {
            for (TeamMember member : members) {
                // A match means the user already belongs to the team, so the chat opens instead of
                // a join prompt; a null member list always leads to the prompt.
                if (member.getUid() == AppContextHolder.getSessionId()) {
                    TeamMessageActivity.start(this, team.getTid(), null);
                    done();
                    return;
                }
            }
        }
        DialogUtils.confirm(this, null, "加入群聊“" + team.getName() + "”？").observe(this, ok -> {
            // A null answer counts as declining, and the page then closes with no toast.
            if (ok == null || !ok) {
                finish();
                return;
            }
            getViewModel(ContactViewModel.class).queryTeamInfo(content).observe(this, this::onJoined);
        });
    }

    private void onJoined(Result<Pair<TeamInfo, List<TeamMember>>> result) {
        if (result.isSuccess() && result.getData() != null && result.getData().first != null) {
            TeamMessageActivity.start(this, result.getData().first.getTid(), null);
            done();
        } else {
            onFail(result.getMessage());
        }
    }

    private void onFail(String message) {
        ToastUtils.show(this, TextUtils.isEmpty(message) ? getString(R.string.scan_fail) : message);
        finish();
    }

    private void done() {
        setResult(RESULT_OK);
        finish();
    }
}
