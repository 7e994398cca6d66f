/*
 * Shows one team join request, passed in the launching Intent, and lets the user accept it.
 * onCreate reads the request from the "data" extra. It binds the applier's avatar, name and id,
 * the team name and the message, and sets the agree button's state from getAgree(). Agreeing adds
 * the applier's uid to the team through sessionVM. On success the request is marked agreed and
 * saved, and the button turns into a disabled status label.
 */
package com.cynolio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cynolio.R;
import com.cynolio.activity.vm.TeamActivityVM;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.service.entity.TeamApply;
import com.cynolio.service.entity.UserInfo;
import com.cynolio.service.response.Result;
import com.cynolio.widget.CharacterImageView;

import java.util.ArrayList;

public class TeamApplyDetailActivity extends TeamActivityVM {

    private TeamApply applyInfo;
    private CharacterImageView headView;
    private TextView nameView,accountView,joinView, msgView,agreeView;

    public static void start(Context context, TeamApply entity) {
        Intent intent = new Intent();
        intent.setClass(context, TeamApplyDetailActivity.class);
        // The TeamApply travels as a Serializable under "data", the key loadIntentData reads back.
        intent.putExtra("data", entity);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_apply_detail);
        setupToolBar();
        loadIntentData();
        findViews();
        setListeners();
        bindData();
    }

    private void setupToolBar(){
        TitleOptions options = new TitleOptions();
        options.title = getString(R.string.detail_info2);
        initTitle(R.id.tool_bar, options);
    }

    private void loadIntentData(){
        applyInfo = (TeamApply) getIntent().getSerializableExtra("data");
        // A missing extra closes the screen.
        if(applyInfo==null){
            finish();
        }
    }

    private void findViews(){
        headView = findViewById(R.id.head_icon);
        nameView = findViewById(R.id.name);
        accountView = findViewById(R.id.account);
        joinView = findViewById(R.id.apply_join);
        msgView = findViewById(R.id.apply_msg);
        agreeView = findViewById(R.id.agree);
    }

    private void setListeners(){
        agreeView.setOnClickListener(v -> onAgreeClick(v));
        headView.setOnClickListener(v -> onHeadClick(v));
    }

    private void onHeadClick(View v) {
        // Tapping the avatar opens the applier's business card, but only when applier info exists.
        UserInfo userInfo = applyInfo.getApplierUserInfo();
        if (userInfo != null) {
            BusinessCardActivity.start(v.getContext(), userInfo.getUid());
        }
    }

    private void bindData(){
        UserInfo userInfo = applyInfo.getApplierUserInfo();
        String title = userInfo!=null ? userInfo.getNick() : "";
        String icon = userInfo!=null ? userInfo.getIcon() : null;
        headView.setAvatar(title,icon);
        nameView.setText(title);
        // The id line is set only when applier info exists; otherwise it keeps its layout text.
        if (userInfo != null) {
            accountView.setText(getString(R.string.user_id_with_id_prefix,userInfo.getUserId()));
        }
        joinView.setText(getString(R.string.apply_join_team_name,applyInfo.getName()));
        // The message is escaped and formatted into the resource first, and the combined text is
        // then parsed as HTML.
        msgView.setText(Html.fromHtml(getString(R.string.apply_verify_tips,Html.escapeHtml(String.valueOf(applyInfo.getMsg())))));
        // Agree values 2 and 1 lock the button with a status text; any other value leaves it
        // active.
        if (applyInfo.getAgree() == 2) {
            showAgreeState("已失效");
        } else if (applyInfo.getAgree() == 1) {
            showAgreeState(getString(R.string.already_agree));
        }
    }

    private void onAgreeClick(View v){
        agree();
    }

    private void agree(){
        UserInfo userInfo = applyInfo.getApplierUserInfo();
        // Without applier info there is no uid to add, so the tap does nothing.
        if (userInfo == null) {
            return;
        }
        ArrayList<Long> ids = new ArrayList<>(1);
        ids.add(userInfo.getUid());
        // The list carries one uid; the result arrives in onAgreeResult, tied to this activity's
        // lifecycle.
        sessionVM.addTeamMembers(applyInfo.getTid(), ids)
                .observe(this, this::onAgreeResult);
    }

    private void onAgreeResult(Result result){
        if(result.isSuccess()) {
            // The local copy is marked agreed (1) before it is saved, so the saved request carries
            // the new state.
            applyInfo.setAgree(1);
            sessionVM.saveFriend(applyInfo);
            showAgreeState(getString(R.string.already_agree));
        }else{
            ToastUtils.show(this,getString(R.string.team_apply_members_failed));
        }
    }

    private void showAgreeState(String state){
        // With the background removed and the view disabled, the button can't be tapped again, so
        // the same request can't be sent twice from this screen.
        agreeView.setBackgroundResource(0);
        agreeView.setEnabled(false);
        agreeView.setTextColor(ContextCompat.getColor(this,R.color.color_58697D));
        agreeView.setText(state);
    }
}
