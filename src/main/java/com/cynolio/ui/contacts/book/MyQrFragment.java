/*
 * Shows the user's name, avatar and a QR code, and can save the QR card to the phone as a JPEG.
 * onViewCreated gets the MiscViewModel before the views, because onActivityCreated then reads the
 * name and avatar from it and observes its QR-code LiveData. Each emitted Result's data is encoded
 * into a 200dp bitmap, and the error image is shown when encoding yields null. Saving captures the
 * whole qr_layout through its drawing cache, writes the file under the picture subfolder and adds
 * it to the gallery.
 */
package com.cynolio.ui.contacts.book;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cynolio.R;
import com.cynolio.base.util.BitmapUtils;
import com.cynolio.base.util.DensityUtils;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.common.fragment.TitleBarFragment;
import com.cynolio.common.storage.StorageUtils;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.imagepicker.ImageFileUtils;
import com.cynolio.qrcode.encoder.QrCodeEncoder;
import com.cynolio.service.response.Result;
import com.cynolio.service.viewmodel.MiscViewModel;
import com.cynolio.widget.CharacterImageView;

/**
 * 我的二维码
 */
public class MyQrFragment extends TitleBarFragment {
    /**
     * Appended to a millisecond timestamp, so saves made in different milliseconds get different
     * file names.
     */
    public static final String QR_FILE_SUFFIX = "_qr_code.jpg";

    public ImageView qrCodeView;
    public CharacterImageView headIconView;
    public TextView nameView;

    public TextView saveButton;
    public RelativeLayout qrLayout;

    private MiscViewModel viewModel;

    public static MyQrFragment newInstance() {
        return new MyQrFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_qr, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = getViewModel(MiscViewModel.class);
        findViews();
    }

    private void findViews() {
        qrLayout = (RelativeLayout) findViewById2(R.id.qr_layout);
        headIconView = (CharacterImageView) findViewById2(R.id.head_icon);
        nameView = (TextView) findViewById2(R.id.name);
        saveButton = (TextView) findViewById2(R.id.save_to_phone);
        qrCodeView = (ImageView) findViewById2(R.id.qr_code);
        saveButton.setOnClickListener(this::onSaveClick);
    }

    private void onSaveClick(View view) {
        saveQrImage();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupToolbar();
        bindUserInfo();
        loadQrCode();
    }

    private void setupToolbar() {
        TitleOptions options = new TitleOptions();
        initTitleBarFromId(R.id.tool_bar, options);
        setTitleText(getString(R.string.my_qr_code));
    }

    private void saveQrImage() {
        qrLayout.setDrawingCacheEnabled(true);
        Bitmap bitmap = qrLayout.getDrawingCache();
        // A null bitmap from the drawing cache leads to the failure toast, and no file is written.
        if (bitmap == null) {
            ToastUtils.showToast(getActivity(), getString(R.string.picture_save_fail));
        } else {
            String folder = StorageUtils.PictureDir.getPictureSubDir();
            // An empty folder means there is no picture directory to write to, so the save stops
            // with the failure toast.
            if (TextUtils.isEmpty(folder)) {
                ToastUtils.showToast(getActivity(), getString(R.string.picture_save_fail));
                return;
            }
            // The folder has no separator at its end. For example,
            // "dir" + "/" + 1700000000000 + "_qr_code.jpg".
            String path = folder + "/" + System.currentTimeMillis() + QR_FILE_SUFFIX;
            boolean res = BitmapUtils.saveBitmap(bitmap, path, true);

            // The cache is released once the write has been attempted, whether or not it
            // succeeded.
            qrLayout.destroyDrawingCache();
            if (res) {
                // Only a successful write is handed to the gallery, using the same path.
                ImageFileUtils.saveJpegToGallery(getActivity(), path);
            } else {
                ToastUtils.showToast(getActivity(), getString(R.string.picture_save_fail));
            }
        }

    }

    /**
     * The name line and the avatar's letter show the nickname, the avatar image the stored icon.
     */
    private void bindUserInfo() {
        nameView.setText(viewModel.getUserName());
        headIconView.setAvatar(viewModel.getUserName(), viewModel.getAvatar());
    }



    private void onQrDataChanged(Result<String> result) {
        String data = result.getData();
        renderQrCode(data);
    }

    private void observeQrData(boolean force) {
        // Observed with the view's lifecycle owner, so the observer goes away with the view, and a
        // rebuilt view registers a new one.
        viewModel.getUserQrCode().observe(getViewLifecycleOwner(), this::onQrDataChanged);
    }

    private void loadQrCode() {
        observeQrData(false);
    }

    private void renderQrCode(@Nullable String info) {
        if (TextUtils.isEmpty(info)) {
            showDefaultQr();
        }
        // 200dp is converted to pixels for the current display, and the same value is used for
        // both width and height, giving a square code.
        int size = DensityUtils.dp2px(200.0F);
        Bitmap bitmap = QrCodeEncoder.encode(info, size, size, null);
        if (bitmap == null) {
            showDefaultQr();
        } else {
            qrCodeView.setImageBitmap(bitmap);
        }
    }

    private void showDefaultQr() {
        qrCodeView.setImageResource(R.drawable.image_default_error);
    }
}
