/*
 * Edits or deletes an existing team club passed in the launch intent as a serializable TeamClub.
 * setupEditors prefills the form from that club and keeps its remote icon address in iconUrl,
 * while a newly picked image goes into iconPath. Submitting validates and confirms, uploads only
 * when a new local image exists, and then sends the club's tid and id with the form values through
 * sessionVM.addTeamEntry. Deleting confirms and then calls sessionVM.checkFriendship with the
 * club's tid and id. Each of those calls finishes the screen on success and shows a toast on
 * failure.
 */
package com.cynolio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.cynolio.ImageLauncher;
import com.cynolio.ImageLoader;
import com.cynolio.R;
import com.cynolio.activity.vm.TeamActivityVM;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.common.adpter.EmptyItemListener;
import com.cynolio.common.dialog.ActionSheetDialog;
import com.cynolio.common.dialog.DialogUtils;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.imagepicker.ImagePickerManager;
import com.cynolio.imagepicker.factory.ImageLoaderFactory;
import com.cynolio.imagepicker.factory.PickerOptions;
import com.cynolio.imagepicker.ui.ImageTakeActivity;
import com.cynolio.model.MediaFile;
import com.cynolio.service.entity.TeamClub;
import com.cynolio.service.response.ErrorCode;
import com.cynolio.service.response.Result;

import java.util.ArrayList;
import java.util.UUID;

public class TeamClubEditActivity extends TeamActivityVM implements View.OnClickListener {

    /**
     * The club object itself is put under "data", so TeamClub must be Serializable for the cast in
     * readIntentData to work.
     */
    public static void start(final Context context, TeamClub club) {
        Intent intent = new Intent();
        intent.setClass(context, TeamClubEditActivity.class);
        intent.putExtra("data", club);
        context.startActivity(intent);
    }

    private EditText nameInput;
    private EditText introInput;
    private EditText linkInput;
    private ImageView iconView;
    private View nameClearView;
    private View linkClearView;
    private View removeIconView;

    /**
     * Set once from the intent. setupEditors, deleteClub and updateClub all read it without a null
     * check, so the screen relies on being started through start.
     */
    private TeamClub club;
    private String clubName;
    /**
     * iconUrl starts as the club's current remote icon and iconPath starts as null. validateInput
     * accepts either one, and uploadIconOrUpdate uploads whenever iconPath is set.
     */
    private String iconUrl;
    private String iconPath;
    private String clubIntro;
    private String clubLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_club_edit);
        // The club must be read before setupEditors prefills from it, and the views must be bound
        // before listeners are attached.
        readIntentData();
        setupToolbar();
        bindViews();
        bindClickListeners();
        setupEditors();
    }

    private void readIntentData() {
        Intent intent = getIntent();
        club = (TeamClub) intent.getSerializableExtra("data");
    }

    private void setupToolbar() {
        TitleOptions options = new TitleOptions();
        options.title = getString(R.string.team_club_edit);
        options.rightText = getString(R.string.cancel);
        options.hideUpIndicator = true;
        initTitle(R.id.tool_bar, options);
    }

    private void bindViews() {
        nameInput = findViewById(R.id.team_club_name);
        iconView = findViewById(R.id.add_icon);
        introInput = findViewById(R.id.team_club_intro);
        linkInput = findViewById(R.id.team_club_link);
        nameClearView = findViewById(R.id.content_clear);
        linkClearView = findViewById(R.id.link_clear);
        removeIconView = findViewById(R.id.remove_icon);
    }

    private void bindClickListeners() {
        nameClearView.setOnClickListener(this);
        linkClearView.setOnClickListener(this);
        removeIconView.setOnClickListener(this);
        iconView.setOnClickListener(this);
        findViewById(R.id.sure_update).setOnClickListener(this);
        findViewById(R.id.sure_delete).setOnClickListener(this);
    }

    @Override
    protected void onActionClick() {
        // Cancel closes the screen directly, with no prompt about unsaved edits.
        finish();
    }

    private void setupEditors() {
        nameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                nameClearView.setVisibility(TextUtils.isEmpty(editable) ? View.GONE : View.VISIBLE);
            }
        });
        // The name is capped at 15 characters and the intro at 30 below. The link has no cap.
        nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});

        linkInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                linkClearView.setVisibility(TextUtils.isEmpty(editable) ? View.GONE : View.VISIBLE);
            }
        });
        introInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});

        // The watchers are attached above, before these setText calls, so the clear buttons appear
        // for a prefilled name and link.
        clubName = club.getTitle();
        nameInput.setText(clubName);

        iconUrl = club.getIcon();
        ImageLoader.loadImage(iconView, iconUrl);
        // The existing icon is loaded from its URL, and the remove button is shown so the current
        // icon can be dropped.
        removeIconView.setVisibility(View.VISIBLE);

        clubIntro = club.getIntro();
        introInput.setText(clubIntro);

        clubLink = club.getUrl();
        linkInput.setText(clubLink);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_icon:
                showIconPicker();
                break;

            case R.id.sure_delete:
                confirmDelete();
                break;

            case R.id.sure_update:
                submitUpdate();
                break;

            case R.id.content_clear:
                nameInput.setText("");
                break;

            case R.id.link_clear:
                linkInput.setText("");
                break;

            case R.id.remove_icon:
                // Clears both the picked path and the original URL, so validateInput rejects the
                // form until a new image is picked.
                iconView.setImageResource(R.drawable.add_icon);
                removeIconView.setVisibility(View.GONE);
                iconPath = null;
                iconUrl = null;
                break;
        }
    }

    private void confirmDelete() {
        DialogUtils.confirm(this, R.string.tips, R.string.team_club_sure_delete).observe(this, (sure) -> {
            // A null or false result leaves the club untouched. Only true proceeds.
            if (sure == null || !sure) {
                return;
            }
            deleteClub();
        });
    }

    private void deleteClub() {
        // Passes the club's tid and id, and onDeleteResult treats the result as the delete
        // outcome.
        sessionVM.checkFriendship(club.getTid(), club.getId()).observe(this, this::onDeleteResult);
    }

    private void onDeleteResult(Result result) {
        if (result.isSuccess()) {
            finish();
        } else {
            ToastUtils.show(this, getString(R.string.team_club_delete_fail));
        }
    }

    private void showIconPicker() {
        final ActionSheetDialog sheet = new ActionSheetDialog(this);
        // The types 1 and 2 are matched in handleItem to choose the camera or the album.
        sheet.addItem(1, getString(R.string.take));
        sheet.addItem(2, getString(R.string.select_from_album));
        sheet.setItemClickListener(new EmptyItemListener() {
            @Override
            public void onItemClick(View view, int position, Object item) {
                handleItem(view, position, (ActionSheetDialog.ActionSheetItem) item);
            }

            public void handleItem(View view, int position, ActionSheetDialog.ActionSheetItem item) {
                sheet.dismiss();
                switch (item.type) {
                    case 1:
                        openCamera();
                        break;
                    case 2:
                        openAlbum();
                        break;
                }
            }
        });
        sheet.show();
    }

    private void openCamera() {
        PickerOptions options = ImageLoaderFactory.create();
        options.setMediaType(PickerOptions.MediaType.Image)
                .setShowCamera(true)
                .setMultiMode(false)
                .setSelectLimit(1)
                .setCrop(true);
        // The picker configuration goes on the singleton for the camera launch. Request code 21
        // identifies it in onActivityResult.
        ImagePickerManager.getInstance().setConfig(options);
        Intent intent = new Intent(this, ImageTakeActivity.class);
        startActivityForResult(intent, 21);
    }

    protected void openAlbum() {
        PickerOptions options = ImageLoaderFactory.create()
                .setCrop(true);
        options.setMediaType(PickerOptions.MediaType.Image)
                .setMultiMode(false)
                .setSelectLimit(1)
                .setShowCamera(false);
        // The album picker takes its options directly. Request code 20 identifies it.
        ImageLauncher.startImageGrid(this, 20, options);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 20: picked from album, 21: taken with camera
        if (requestCode == 20 || requestCode == 21) {
            // Both request codes share one handler, and resultCode is not checked.
            handlePickedIcon(data);
        }
    }

    private void handlePickedIcon(Intent data) {
        if (data == null) {
            return;
        }

        ArrayList<MediaFile> files = (ArrayList<MediaFile>) data.getSerializableExtra("extra_result_items");
        if (files != null && !files.isEmpty()) {
            MediaFile imageFile = files.get(0);
            // A newly picked image replaces only iconPath. iconUrl still holds the old address
            // until onIconUploaded overwrites it.
            iconPath = imageFile.getFilePath();
            ImageLoader.loadCropped(iconView, iconPath);
            removeIconView.setVisibility(View.VISIBLE);
        }
    }

    private boolean validateInput() {
        clubName = nameInput.getText().toString();
        if (TextUtils.isEmpty(clubName)) {
            ToastUtils.show(this, getString(R.string.team_club_title_empty));
            return false;
        }

        // Either a new local file or the existing remote URL satisfies the icon requirement. For
        // example, an untouched club has a null iconPath and a set iconUrl, so it passes.
        if (TextUtils.isEmpty(iconPath) && TextUtils.isEmpty(iconUrl)) {
            ToastUtils.show(this, getString(R.string.team_club_icon_empty));
            return false;
        }

        clubIntro = introInput.getText().toString();
        if (TextUtils.isEmpty(clubIntro)) {
            ToastUtils.show(this, getString(R.string.team_club_intro_empty));
            return false;
        }

        clubLink = linkInput.getText().toString();
        if (TextUtils.isEmpty(clubLink)) {
            ToastUtils.show(this, getString(R.string.team_club_link_empty));
            return false;
        }

        return true;
    }

    private void submitUpdate() {
        if (!validateInput()) {
            return;
        }
        DialogUtils.confirm(this, R.string.tips, R.string.team_club_sure_update).observe(this, (sure) -> {
            if (sure == null || !sure) {
                return;
            }
            uploadIconOrUpdate();
        });
    }

    private void uploadIconOrUpdate() {
        // An upload happens only when a new file was picked. Otherwise the existing iconUrl is
        // sent unchanged.
        if (!TextUtils.isEmpty(iconPath)) {
            // A fresh random UUID string fills both of the first two upload arguments.
            String requestId = UUID.randomUUID().toString();
            sessionVM.getTeamRepo().uploadFileAsync(requestId, requestId, iconPath).observe(this, this::onIconUploaded);
        } else {
            updateClub();
        }
    }

    private void onIconUploaded(String url) {
        // No loading dialog is shown on this path. An empty URL aborts the update with a toast and
        // leaves the form for a retry.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.show(this, getString(R.string.team_club_update_fail));
            return;
        }
        iconUrl = url;
        updateClub();
    }

    private void updateClub() {
        // Sends the club's tid and id with the values captured by validateInput and the current
        // iconUrl.
        sessionVM.addTeamEntry(club.getTid(), club.getId(), clubName, iconUrl, clubIntro, clubLink).observe(this, this::onUpdateResult);
    }

    private void onUpdateResult(Result result) {
        if (result.isSuccess()) {
            finish();
        } else if (result.getCode() == ErrorCode.TARGET_NOT_EXIST.getCode()) {
            ToastUtils.show(this, getString(R.string.team_club_update_fail));
        } else {
            ToastUtils.show(this, getString(R.string.team_club_update_fail));
        }
    }
}
