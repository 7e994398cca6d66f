/*
 * Shows a team's card (avatar, name, id, member count and intro) and lets the user join the team
 * or open its chat. onCreate reads the team id and a source id from the Intent, then loads the
 * team and its members behind a loading dialog. The result decides whether the current session
 * user is already a member. The join button then either opens the team chat or asks to join, and
 * the join result leads to the chat, the join-application screen or an error toast. If the team
 * fails to load, a toast is shown and the screen closes.
 */
package com.cynolio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.cynolio.R;
import com.cynolio.activity.vm.TeamActivityVM;
import com.cynolio.base.AppContextHolder;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.common.dialog.DialogMaker;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.msg.TeamMessageActivity;
import com.cynolio.service.entity.FriendSource;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.entity.TeamMember;
import com.cynolio.service.response.ErrorCode;
import com.cynolio.service.response.Result;
import com.cynolio.widget.CharacterImageView;

import java.util.List;

public class TeamBusinessCardActivity extends TeamActivityVM implements View.OnClickListener {

    private CharacterImageView headView;
    private TextView nameView, teamIdView, arrowView, introView, joinView;
    /**
     * Read from the extras in loadIntentData; both default to 0 when absent.
     */
    private long teamAccount,sourceId;
    /**
     * Set only in onTeamInfoLoaded and read by joinTeam, so a tap before loading finishes takes
     * the join path.
     */
    private boolean alreadyMember = false;

    public static void start(Context context, long teamAccount, long sourceId) {
        Intent intent = new Intent();
        intent.setClass(context, TeamBusinessCardActivity.class);
        intent.putExtra("account", teamAccount);
        intent.putExtra("data", sourceId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_business_card);
        setupToolBar();
        loadIntentData();
        findViews();
        setListeners();
        loadTeamInfo();
    }

    private void setupToolBar() {
        TitleOptions options = new TitleOptions();
        options.title = getString(R.string.detail_info2);
        initTitle(R.id.tool_bar, options);
    }

    private void loadIntentData() {
        teamAccount = getIntent().getLongExtra("account", 0);
        sourceId = getIntent().getLongExtra("data", 0);
    }

    private void findViews() {
        headView = findViewById(R.id.head_icon);
        nameView = findViewById(R.id.name);
        teamIdView = findViewById(R.id.team_id);
        arrowView = findViewById(R.id.right_arrow);
        introView = findViewById(R.id.intro);
        joinView = findViewById(R.id.join_team);
    }

    private void setListeners() {
        findViewById(R.id.intro_title).setOnClickListener(this);
        introView.setOnClickListener(this);
        joinView.setOnClickListener(this);
    }

    private void loadTeamInfo() {
        DialogMaker.showLoading(this);
        // The result is handled in onTeamInfoLoaded, which dismisses the loading dialog before
        // anything else, on success and on failure alike.
        sessionVM.getTeamRepo().fetchTeamWithMembers(teamAccount).observe(this, this::onTeamInfoLoaded);
    }

    private void onTeamInfoLoaded(Result result) {
        DialogMaker.dismissLoading();
        if (result.isSuccess() && result.getData() != null) {
            // The data is a Pair. first is the TeamInfo, stored in the inherited teamInfo field
            // that openIntroEdit reads, and second is the member list.
            teamInfo = (TeamInfo) ((Pair) result.getData()).first;
            List<TeamMember> members = (List) ((Pair) result.getData()).second;
            if (teamInfo != null) {
                headView.setAvatar(teamInfo.getName(), teamInfo.getIcon());
                nameView.setText(teamInfo.getName());
                teamIdView.setText("ID: " + teamInfo.getTid());
                // A null member list counts as 0 members in the label.
                arrowView.setText(getString(R.string.team_count_member,
                        members != null ? members.size() : 0));
                String intro = teamInfo.getIntro();
                introView.setText(TextUtils.isEmpty(intro) ? getString(R.string.no_set_team_intro) : intro);
            }
            // Membership is checked whether or not teamInfo is null. Any member whose uid equals
            // the session id marks the user as already joined.
            if (members != null) {
                for (TeamMember user : members) {
                    if (user.getUid() == AppContextHolder.getSessionId()) {
                        alreadyMember = true;
                        break;
                    }
                }
            }

            if (alreadyMember) {
                joinView.setText(getString(R.string.your_already_join_team));
            }
        } else {
            // A team that does not exist gets its own toast; every failure path then closes the
            // screen.
            if (result.getCode() == ErrorCode.TEAM_NOT_EXIST.getCode()) {
                ToastUtils.show(this, getString(R.string.team_not_exist));
            } else {
                ToastUtils.show(this, getString(R.string.fetch_team_info_fail));
            }
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Tapping either the intro text or its title opens the intro editor.
        if (id == R.id.intro || id == R.id.intro_title) {
            openIntroEdit();
        } else if (id == R.id.join_team) {
            joinTeam();
        }
    }

    private void joinTeam() {
        // A member goes straight to the team chat. Anyone else triggers queryTeamDetail with the
        // source id and FriendSource.CARD.
        if (alreadyMember) {
            TeamMessageActivity.start(this, teamAccount,null);
            finish();
        } else {
            sessionVM.queryTeamDetail(teamAccount,sourceId, FriendSource.CARD)
                    .observe(this, this::onJoinResult);
        }
    }

    private void onJoinResult(Result result) {
        if (result.isSuccess() && result.getData() != null) {
            // On success the chat opens with the tid from the returned TeamInfo, not teamAccount.
            TeamInfo teamInfo = ((Pair<TeamInfo , List<TeamMember >>) result.getData()).first;
            TeamMessageActivity.start(this, teamInfo.getTid(),null);
            finish();
        } else {
            // An already-member error is handled like success. A need-apply error opens the
            // application screen and keeps this card open. Any other error shows the network
            // toast.
            if (result.getCode() == ErrorCode.TEAM_MEMBER_ALREADY_EXIST.getCode()) {
                TeamMessageActivity.start(this,teamAccount,null);
                finish();
            } else if (result.getCode() == ErrorCode.TEAM_JOIN_NEED_APPLY.getCode()) {
                TeamJoinApplyActivity.start(this,teamAccount, FriendSource.CARD,null);
            } else {
                ToastUtils.show(this, getString(R.string.net_not_available_check_it));
            }
        }
    }

    private void openIntroEdit() {
        // Does nothing until team info has loaded into teamInfo.
        if (teamInfo != null) {
            TeamIntroEditActivity.start(this, teamInfo.getTid(),
                    teamInfo.getIntro(), false);
        }
    }
}
