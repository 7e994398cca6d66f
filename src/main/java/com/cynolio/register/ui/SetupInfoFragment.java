/*
 * Lets the user finish a profile by choosing an avatar and entering a nickname. The avatar starts
 * as the current one from the auth repository. It can be replaced with a file picked from the
 * camera or the album. A picked image arrives through onActivityResult as a local path. The done
 * button is enabled only while both the avatar and the trimmed nickname are non-empty. Pressing
 * done runs a chain of steps: requestToken with the avatar, then updateUser with the nickname,
 * then resetLoginState on the activity-scoped AccountViewModel. Each step runs only if the one
 * before it succeeded.
 */
package com.cynolio.register.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.cynolio.R;
import com.cynolio.ImageLauncher;
import com.cynolio.ImageLoader;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.common.adpter.EmptyItemListener;
import com.cynolio.common.dialog.ActionSheetDialog;
import com.cynolio.common.fragment.TitleBarFragment;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.imagepicker.ImagePickerManager;
import com.cynolio.imagepicker.factory.ImageLoaderFactory;
import com.cynolio.imagepicker.factory.PickerOptions;
import com.cynolio.imagepicker.ui.ImageTakeActivity;
import com.cynolio.model.MediaFile;
import com.cynolio.service.response.Result;
import com.cynolio.service.viewmodel.AccountViewModel;

import java.util.ArrayList;

public class SetupInfoFragment extends TitleBarFragment implements View.OnClickListener {

    private ImageView avatarView;

    private EditText nickEdit;

    private View nickClearView;

    private TextView doneBtn;

    /**
     * Holds either the current avatar from the auth repo or, after a pick, the local file path of
     * the chosen image.
     */
    private String avatarUrl;

    private AccountViewModel userViewModel;

    public SetupInfoFragment() {
    }

    public static SetupInfoFragment newInstance() {
        SetupInfoFragment fragment = new SetupInfoFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so other fragments in the same activity share this
        // AccountViewModel.
        userViewModel = getActivityViewModel(AccountViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup_info, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        setListeners();
        setupToolbar();
        // loadAvatar must run before updateDoneButton, because the button state reads avatarUrl.
        // If the order were swapped, the button would stay disabled even when a current avatar
        // exists.
        loadAvatar();
        updateDoneButton();
    }

    private void initViews() {
        avatarView = getView().findViewById(R.id.head_icon);
        nickEdit = getView().findViewById(R.id.nick);
        doneBtn = getView().findViewById(R.id.done);
        nickClearView = getView().findViewById(R.id.nick_clear);
    }

    private void setListeners() {
        avatarView.setOnClickListener(this);
        doneBtn.setOnClickListener(this);
        nickClearView.setOnClickListener(this);
        nickEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-checks the done button after every edit, so clearing the field or typing only
                // spaces disables it at once.
                updateDoneButton();
            }
        });
    }

    private void setupToolbar() {
        TitleOptions options = new TitleOptions();
        initTitleBarFromId(R.id.tool_bar, options);
    }

    private void loadAvatar() {
        avatarUrl = userViewModel.getAuthRepo().getCurrentAvatar();
        ImageLoader.loadAvatar(avatarView, avatarUrl);
    }

    private void updateDoneButton() {
        String nick = nickEdit.getText().toString().trim();
        // Both values must be non-blank to enable the button. For example, avatar "a.jpg" with
        // nick "  " trims to empty, so the button is disabled; with nick " Ann " it becomes "Ann",
        // so it is enabled.
        if (TextUtils.isEmpty(avatarUrl) || TextUtils.isEmpty(nick)) {
            doneBtn.setEnabled(false);
        } else {
            doneBtn.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.head_icon) {
            showAvatarDialog();
        } else if (id == R.id.nick_clear) {
            nickEdit.setText("");
        } else if (id == R.id.done) {
            uploadAvatar();
        }
    }


    private void uploadAvatar() {
        // The first step of the done chain. It passes avatarUrl to requestToken and observes the
        // result with this fragment as lifecycle owner, so delivery stops once the fragment is
        // destroyed.
        LiveData<Result<String>> loadUrl = userViewModel.getAuthRepo().requestToken(avatarUrl);
        loadUrl.observe(this, new Observer<Result<String>>() {
            @Override
            public void onChanged(@Nullable Result<String> result) {
                onUploadResult(result);
            }

            public void onUploadResult(@Nullable Result<String> result) {
                // Counts as a failure when the result is null, unsuccessful, or successful but
                // with empty data. Any of these shows the upload-failed toast and stops before the
                // nickname is saved.
                if (result == null || !result.isSuccess() || TextUtils.isEmpty(result.getData())) {
                    ToastUtils.show(getContext(), getString(R.string.avatar_upload_fail));
                    return;
                }
                updateNickname();
            }
        });
    }

    private void updateNickname() {
        String nick = nickEdit.getText().toString().trim();
        // Sends the trimmed nickname as it is at the moment of this call, so edits made after
        // pressing done but before this point are included.
        userViewModel.getAuthRepo().updateUser(nick).observe(this, result -> onNicknameSaved(result));
    }

    private void onNicknameSaved(Result result) {
        if (result == null || !result.isSuccess()) {
            ToastUtils.show(getContext(), getString(R.string.nick_set_fail));
            return;
        }
        // resetLoginState runs only after the nickname save succeeds; a failure only shows a
        // toast.
        userViewModel.resetLoginState();
    }

    private void showAvatarDialog() {
        ActionSheetDialog sheet = new ActionSheetDialog(getActivity());
        // The numbers 1 and 2 are the item types that onItemSelected switches on: 1 opens the
        // camera and 2 opens the album.
        sheet.addItem(1, getString(R.string.take));
        sheet.addItem(2, getString(R.string.select_from_album));
        sheet.setItemClickListener(new EmptyItemListener() {

            @Override
            public void onItemClick(View v, int position, Object data) {
                ActionSheetDialog.ActionSheetItem item = (ActionSheetDialog.ActionSheetItem) data;
                onItemSelected(v, position, item);
            }

            public void onItemSelected(View v, int position, ActionSheetDialog.ActionSheetItem item) {
                // The sheet is dismissed before either picker is launched.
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
        options.setMediaType(PickerOptions.MediaType.Image).setShowCamera(true).setCrop(false).setSelectLimit(1).setMultiMode(false);
        // The camera path stores its options in the shared ImagePickerManager instance before
        // starting ImageTakeActivity. The album path instead passes its options straight to
        // ImageLauncher.
        ImagePickerManager.getInstance().setConfig(options);
        Intent intent = new Intent(getActivity(), ImageTakeActivity.class);
        // Request code 21 marks a camera result and 20 marks an album result; onActivityResult
        // accepts both.
        startActivityForResult(intent, 21);
    }


    protected void openAlbum() {
        PickerOptions options = ImageLoaderFactory.create().setMultiMode(false);
        options.setMediaType(PickerOptions.MediaType.Image).setCrop(false).setSelectLimit(1).setShowCamera(false);
        ImageLauncher.startImageGrid(this, 20, options);
    }

    @Override
    public void onActivityResult(int requestCode, int result, Intent data) {
        super.onActivityResult(requestCode, result, data);
        // The result code is not checked. A cancelled pick still reaches handlePickResult, which
        // returns early when there is no data or no items.
        if (requestCode == 20
                || requestCode == 21) {
            handlePickResult(data);
        }
    }

    private void handlePickResult(Intent data) {
        if (data == null) {
            return;
        }
        // The picked items are read from the "extra_result_items" extra as a serialized list of
        // MediaFile.
        ArrayList<MediaFile> pickerItems = (ArrayList<MediaFile>) data.getSerializableExtra("extra_result_items");
        if (pickerItems == null || pickerItems.isEmpty()) {
            return;
        }
        // Only the first item is used, which matches the selection limit of 1 set for both
        // pickers.
        String path = pickerItems.get(0).getFilePath();
        this.avatarUrl = path;
        ImageLoader.loadAvatar(avatarView, avatarUrl);
        updateDoneButton();
    }

}
