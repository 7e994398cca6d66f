/*
 * Lets the user fill in a new team club (name, icon, intro and link) and submit it for the team id
 * passed in the launch intent. onClick routes the taps. The icon tile opens an action sheet that
 * leads to the camera (request 21) or the album (request 20), and the picked file lands in
 * iconPath through onActivityResult. Submitting runs validateInput and a confirm dialog, then
 * uploads the local icon file, and only with the returned URL does it call sessionVM.addFriend.
 * The activity finishes on success. The toolbar's right action asks for confirmation before it
 * discards any entered input.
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
import com.cynolio.common.dialog.DialogMaker;
import com.cynolio.common.dialog.DialogUtils;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.imagepicker.ImagePickerManager;
import com.cynolio.imagepicker.factory.ImageLoaderFactory;
import com.cynolio.imagepicker.factory.PickerOptions;
import com.cynolio.imagepicker.ui.ImageTakeActivity;
import com.cynolio.model.MediaFile;
import com.cynolio.service.response.Result;

import java.util.ArrayList;
import java.util.UUID;

public class TeamClubAddActivity extends TeamActivityVM implements View.OnClickListener {

    /**
     * Launches the screen for one team. The id travels under the "data" extra, which
     * readIntentData reads back with 0 as the default when the extra is absent.
     */
    public static void start(final Context context, long teamId) {
        Intent intent = new Intent();
        intent.setClass(context, TeamClubAddActivity.class);
        intent.putExtra("data", teamId);
        context.startActivity(intent);
    }

    private EditText nameInput;
    private EditText introInput;
    private EditText linkInput;
    private ImageView iconView;
    private View nameClearView;
    private View linkClearView;
    private View removeIconView;

    private long teamId;
    /**
     * These form values are cached as strings. hasInput and validateInput refresh them from the
     * editors, so they are only current right after one of those runs. iconPath is the picked
     * local file and iconUrl is the remote address returned by the upload.
     */
    private String clubName;
    private String iconUrl;
    private String iconPath;
    private String clubIntro;
    private String clubLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_club_add);
        // The intent is read first. Views must be bound before listeners and text watchers are
        // attached, or those calls would dereference null fields.
        readIntentData();
        setupToolbar();
        bindViews();
        bindClickListeners();
        addTextWatchers();
    }

    private void readIntentData() {
        Intent intent = getIntent();
        teamId = intent.getLongExtra("data", 0);
    }

    private void setupToolbar() {
        TitleOptions options = new TitleOptions();
        options.title = getString(R.string.team_club_add);
        options.rightText = getString(R.string.give_up);
        // The right-hand text action replaces the up arrow, and its tap arrives in onActionClick.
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
        // The submit button is looked up only here because nothing else in the class keeps a
        // reference to it.
        findViewById(R.id.sure_add).setOnClickListener(this);
    }

    // 检查是否有输入内容, 如果是, 弹出对话框询问用户是否取消编辑
    private boolean hasInput() {
        // Checks short-circuit in the order name, icon, intro, link. For example, with a name
        // typed, clubIntro and clubLink are not re-read and keep older values, which does no harm
        // because validateInput re-reads them before any submit. The icon counts only through
        // iconPath, so a removed icon (null) is treated as no input.
        clubName = nameInput.getText().toString();
        if (!TextUtils.isEmpty(clubName)) {
            return true;
        }

        if (!TextUtils.isEmpty(iconPath)) {
            return true;
        }

        clubIntro = introInput.getText().toString();
        if (!TextUtils.isEmpty(clubIntro)) {
            return true;
        }

        clubLink = linkInput.getText().toString();
        return !TextUtils.isEmpty(clubLink);
    }

    @Override
    protected void onActionClick() {
        if (hasInput()) {
            DialogUtils.confirm(this, R.string.tips, R.string.team_club_give_up_tips).observe(this, (sure) -> {
                // A null or false result (cancel) keeps the user on the form. Only an explicit
                // true finishes.
                if (sure == null || !sure) {
                    return;
                }
                finish();
            });
        } else {
            // Nothing was typed or picked, so the screen closes immediately without asking.
            finish();
        }
    }

    private void addTextWatchers() {
        nameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button shows only while the name has text. The setText("") call in
                // onClick also passes through this watcher and hides it again.
                nameClearView.setVisibility(TextUtils.isEmpty(editable) ? View.GONE : View.VISIBLE);
            }
        });
        // The name is capped at 15 characters. The intro gets a 30-character cap below but no
        // clear button, and the link field has no cap.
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
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_icon:
                showIconPicker();
                break;

            case R.id.sure_add:
                submitAdd();
                break;

            case R.id.content_clear:
                // Clearing goes through the watcher above, which hides the clear button itself.
                nameInput.setText("");
                break;

            case R.id.link_clear:
                linkInput.setText("");
                break;
            case R.id.remove_icon:
                // Restores the placeholder and drops the picked path, so validateInput rejects the
                // form until a new icon is picked.
                iconView.setImageResource(R.drawable.add_icon);
                removeIconView.setVisibility(View.GONE);
                iconPath = null;
                break;
        }
    }

    private boolean validateInput() {
        // Fields are checked in the order name, icon, intro, link, and only the first missing one
        // is toasted. For example, an empty name plus an empty link shows just the title-empty
        // toast. On success, clubName, clubIntro and clubLink hold the exact strings later sent to
        // addFriend.
        clubName = nameInput.getText().toString();
        if (TextUtils.isEmpty(clubName)) {
            ToastUtils.show(this, getString(R.string.team_club_title_empty));
            return false;
        }

        // Adding requires a locally picked file, because the icon has to be uploaded before the
        // club can be created.
        if (TextUtils.isEmpty(iconPath)) {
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

    private void showIconPicker() {
        final ActionSheetDialog sheet = new ActionSheetDialog(this);
        // The item types 1 and 2 are the values matched in handleItem below, not list positions.
        sheet.addItem(1, getString(R.string.take));
        sheet.addItem(2, getString(R.string.select_from_album));
        sheet.setItemClickListener(new EmptyItemListener() {
            @Override
            public void onItemClick(View view, int position, Object item) {
                handleItem(view, position, (ActionSheetDialog.ActionSheetItem) item);
            }

            public void handleItem(View view, int position, ActionSheetDialog.ActionSheetItem item) {
                // The sheet is dismissed before a picker activity is started.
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
        // The single-image, cropped configuration is set on the ImagePickerManager singleton
        // because ImageTakeActivity is launched with a bare intent. Request code 21 marks the
        // camera path in onActivityResult.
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
        // The album path passes its options straight to startImageGrid rather than through the
        // singleton. Request code 20 marks it.
        ImageLauncher.startImageGrid(this, 20, options);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 20: picked from album, 21: taken with camera
        if (requestCode == 20 || requestCode == 21) {
            // resultCode is not checked, so a cancelled pick is filtered out only by the null and
            // empty checks in handlePickedIcon.
            handlePickedIcon(data);
        }
    }

    private void handlePickedIcon(Intent data) {
        if (data == null) {
            return;
        }

        // Only the first item is used, since both pickers are limited to one selection.
        ArrayList<MediaFile> files = (ArrayList<MediaFile>) data.getSerializableExtra("extra_result_items");
        if (files != null && !files.isEmpty()) {
            MediaFile imageFile = files.get(0);
            iconPath = imageFile.getFilePath();
            // Shows the cropped local file at once and reveals the remove button, while iconPath
            // keeps the path for the later upload.
            ImageLoader.loadCropped(iconView, iconPath);
            removeIconView.setVisibility(View.VISIBLE);
        }
    }

    private void submitAdd() {
        if (!validateInput()) {
            return;
        }
        // The confirm dialog is shown only after validation passes. Only a true answer starts the
        // upload.
        DialogUtils.confirm(this, R.string.tips, R.string.team_club_sure_add).observe(this, (sure) -> {
            if (sure == null || !sure) {
                return;
            }
            uploadIconAndAdd();
        });
    }

    private void uploadIconAndAdd() {
        // The loading dialog stays up across the upload and is dismissed at the top of
        // onIconUploaded, whatever the outcome.
        DialogMaker.showLoading(this);
        // A fresh random UUID string is passed as both of the first two upload arguments, so every
        // submit uses a new id.
        String requestId = UUID.randomUUID().toString();
        sessionVM.getTeamRepo().uploadFileAsync(requestId, requestId, iconPath).observe(this, this::onIconUploaded);
    }

    private void onIconUploaded(String url) {
        DialogMaker.dismissLoading();
        // An empty or null URL is treated as an upload failure. The club is not created and the
        // form stays filled so the user can submit again.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.show(this, getString(R.string.team_club_add_fail));
            return;
        }
        iconUrl = url;
        // Sends the fields captured by validateInput together with the freshly uploaded URL.
        sessionVM.addFriend(teamId, clubName, iconUrl, clubIntro, clubLink).observe(this, this::onAddResult);
    }

    private void onAddResult(Result result) {
        // Success closes the screen. On failure the form is left as it is for a retry.
        if (result.isSuccess()) {
            finish();
        } else {
            ToastUtils.show(this, getString(R.string.team_club_add_fail));
        }
    }
}
