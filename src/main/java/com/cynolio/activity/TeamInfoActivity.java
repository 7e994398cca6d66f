/*
 * Shows a team's name, avatar and intro, and lets the user change them. Admins can open the name
 * editor or replace the avatar; other users get an alert instead. The intro row opens its editor
 * for everyone, and the admin flag is passed on to it. The TeamInfo from the Intent is the shared
 * state: refreshTeamViews paints it, and the team list observer swaps in a newer copy with the
 * same tid and repaints. An avatar change runs as a chain: an action sheet offers camera or album,
 * the picked file is previewed and uploaded under a random name, and the returned URL is sent to
 * sessionVM as the team icon.
 */
package com.cynolio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cynolio.ImageLauncher;
import com.cynolio.R;
import com.cynolio.activity.vm.TeamActivityVM;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.common.adpter.EmptyItemListener;
import com.cynolio.common.dialog.ActionSheetDialog;
import com.cynolio.common.dialog.DialogUtils;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.imagepicker.factory.PickerOptions;
import com.cynolio.imagepicker.ImagePickerManager;
import com.cynolio.imagepicker.factory.ImageLoaderFactory;
import com.cynolio.imagepicker.ui.ImageTakeActivity;
import com.cynolio.model.MediaFile;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.response.Result;
import com.cynolio.widget.CharacterImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TeamInfoActivity extends TeamActivityVM implements View.OnClickListener{

    private CharacterImageView avatarView;
    private View teamNameLayout,teamHeadLayout;
    private TextView nameView,introView;
    /**
     * Read from the "type" extra; it decides whether the name and head rows open editors or only
     * show an alert.
     */
    private boolean isAdmin;
    /**
     * Local path of the last picked image, kept in a field so uploadHead can read it after
     * handlePickResult sets it.
     */
    private String uploadPath;

    /**
     * The TeamInfo goes in as a Serializable extra under "data" and the admin flag under "type".
     * readIntent reads the same keys back, so rename them in both places together.
     */
    public static void start(Context context, TeamInfo teamInfo, boolean isAdmin) {
        Intent intent = new Intent();
        intent.setClass(context, TeamInfoActivity.class);
        intent.putExtra("data", teamInfo);
        intent.putExtra("type",isAdmin);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // readIntent must run before refreshTeamViews, which dereferences teamInfo. bindViews must
        // run before bindListeners and refreshTeamViews, which use the found views. observeTeam
        // comes last, so its first callback repaints views that already exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_info);
        initToolbar();
        readIntent();
        bindViews();
        bindListeners();
        refreshTeamViews();
        observeTeam();
    }

    private void initToolbar(){
        TitleOptions titleOptions = new TitleOptions();
        titleOptions.title = getString(R.string.team_info_setting);
        initTitle(R.id.tool_bar, titleOptions);
    }

    private void readIntent(){
        // teamInfo is not declared here; it is a field inherited from TeamActivityVM. A missing
        // "type" extra leaves isAdmin false.
        teamInfo = (TeamInfo) getIntent().getSerializableExtra("data");
        isAdmin = getIntent().getBooleanExtra("type",false);
    }

    private void bindViews(){
        teamNameLayout = findViewById(R.id.team_name_layout);
        teamHeadLayout = findViewById(R.id.team_head_layout);
        avatarView = findViewById(R.id.head_icon);
        nameView = findViewById(R.id.team_name);
        introView = findViewById(R.id.intro);
    }

    private void bindListeners(){
        findViewById(R.id.intro_title).setOnClickListener(this);
        introView.setOnClickListener(this);
        teamNameLayout.setOnClickListener(this);
        teamHeadLayout.setOnClickListener(this);
    }

    private void observeTeam() {
        sessionVM.getTeamRepo().getTeams().observe(this, this::onTeamsUpdated);
    }

    /**
     * Matches on tid, skips null entries and stops at the first match; if no team matches, the
     * current copy and views stay as they are.
     */
    private void onTeamsUpdated(List<TeamInfo> ts) {
        for (TeamInfo t : ts) {
            if (t != null && t.getTid() == teamInfo.getTid()) {
                teamInfo = t;
                refreshTeamViews();
                break;
            }
        }
    }

    private void refreshTeamViews() {
        nameView.setText(teamInfo.getName());
        avatarView.setAvatar(teamInfo.getName(),teamInfo.getIcon());
        String intro = teamInfo.getIntro();
        // An empty or null intro shows the placeholder string instead of a blank row.
        if(!TextUtils.isEmpty(intro)) {
            introView.setText(intro);
        } else {
            introView.setText(getString(R.string.no_set_team_intro));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The intro title and the intro text both open the same editor.
            case R.id.intro_title:
            case R.id.intro:
                onIntroClick();
                break;
            case R.id.team_name_layout:
                onNameClick();
                break;
            case R.id.team_head_layout:
                onHeadClick();
                break;
            default:
                break;
        }
    }

    private void onNameClick(){
        // Admins open the property editor with the tid and the current name; others get an alert
        // with an empty title.
        if (isAdmin) {
            TeamPropertySettingActivity.start(this, teamInfo.getTid(), 1, teamInfo.getName());
        } else {
            DialogUtils.alert(this, "", getString(R.string.modify_team_name_dialog_tips), R.string.i_know);
        }
    }

    private void onHeadClick(){
        if (isAdmin) {
            showHeadChooser();
        } else {
            // Non-admins get the same tips string as the name row.
            DialogUtils.alert(this, "", getString(R.string.modify_team_name_dialog_tips), R.string.i_know);
        }
    }
    private void onIntroClick(){
        // The intro editor receives isAdmin, and that flag decides whether its field can be
        // edited.
        if (teamInfo != null) {
            TeamIntroEditActivity.start(this, teamInfo.getTid(), teamInfo.getIntro(), isAdmin);
        }
    }

    private void showHeadChooser(){
        final ActionSheetDialog actionSheet = new ActionSheetDialog(TeamInfoActivity.this);
        // The item types 1 and 2 set here are the values the switch below compares against.
        actionSheet.addItem(1, getString(R.string.take));
        actionSheet.addItem(2, getString(R.string.select_from_album));
        actionSheet.setItemClickListener(new EmptyItemListener<ActionSheetDialog.ActionSheetItem>() {
            @Override
            public void onItemClick(View view, int position, ActionSheetDialog.ActionSheetItem actionSheetItem) {
                // The sheet is dismissed before the picker starts, so it is not left behind when
                // the user returns.
                actionSheet.dismiss();
                switch (actionSheetItem.type) {
                    case 1:
                        startTakePhoto();
                        break;
                    case 2:
                        startPickPhoto();
                        break;

                }
            }

        });
        actionSheet.show();
    }

    private void startTakePhoto(){
        PickerOptions options = ImageLoaderFactory.create();
        // Single image, cropped. The options are stored on the ImagePickerManager singleton before
        // launching, not put in the Intent.
        options.setMediaType(PickerOptions.MediaType.Image).setShowCamera(true).setMultiMode(false).setSelectLimit(1).setCrop(true);
        ImagePickerManager.getInstance().setConfig(options);
        // Request code 21 is matched in onActivityResult.
        startActivityForResult(new Intent(this, ImageTakeActivity.class), 21);
    }

    protected void startPickPhoto() {
        PickerOptions options = ImageLoaderFactory.create().setCrop(true);
        options.setMediaType(PickerOptions.MediaType.Image).setMultiMode(false).setSelectLimit(1).setShowCamera(true).setShowCamera(false);
        // Request code 20 is matched in onActivityResult; here the options go to ImageLauncher
        // directly.
        ImageLauncher.startImageGrid(this, 20, options);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 20: picked from album, 21: taken with camera
        if (requestCode == 20 || requestCode == 21) {
            handlePickResult(data);
        }
    }

    private void handlePickResult(Intent data){
        if(data == null) {
            return;
        }
        // Only the first item is used, in line with the select limit of 1 set on both pickers.
        ArrayList<MediaFile> result = (ArrayList<MediaFile>)data.getSerializableExtra("extra_result_items");
        if(result != null && !result.isEmpty()) {
           MediaFile mediaFile = result.get(0);
            uploadPath = mediaFile.getFilePath();
            // The local file is shown as the avatar at once, before the upload finishes.
            avatarView.setAvatar(teamInfo.getName(), uploadPath);
            uploadHead();
            return;
        }
    }

    private void uploadHead(){
        if (TextUtils.isEmpty(uploadPath)) {
            return;
        }
        // A fresh UUID is used for both name arguments, so each upload gets a distinct name.
        String name = UUID.randomUUID().toString();
        sessionVM.getTeamRepo().uploadFileAsync(name, name, uploadPath).observe(this, this::onHeadUploaded);
    }

    private void onHeadUploaded(String iconUrl){
        // A null or empty URL from the upload counts as failure, and no icon update is sent.
        if (TextUtils.isEmpty(iconUrl)) {
            ToastUtils.show(this,getString(R.string.team_head_upload_fail));
        } else {
            updateHead(iconUrl);
        }
    }

    private void updateHead(String iconUrl){
        // Only the icon argument is set; the two middle arguments are null.
        sessionVM.updateFriendInfo(teamInfo.getTid(), null, null, iconUrl)
                .observe(this, this::onHeadSetResult);
    }

    private void onHeadSetResult(Result result){
        // The outcome is reported only by a toast; this method does not repaint the views.
        if (result.isSuccess()) {
            ToastUtils.show(this,getString(R.string.team_head_set_success));
        } else {
            ToastUtils.show(this,getString(R.string.team_head_set_fail));
        }
    }
}
