/*
 * A bottom sheet with three tappable rows (share, suspend/resume and close) that reports each tap
 * to a single listener as an integer action code. The `suspended` flag is shared state: it picks
 * the middle row's icon and label, and it picks which code that row reports. `setSuspended` may be
 * called before or after the sheet is created. Views exist only once `onCreate` has run, so before
 * that the flag is only stored and gets applied during creation.
 */
package com.cynolio.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.cynolio.R;
import com.cynolio.common.adpter.OnItemClickListener;

public class GameActionSheetDialog extends BottomSheetDialog {
    /**
     * Action codes passed as the third argument of `onItemClick`, always with position 0. The
     * middle row sends 1 or 3 depending on `suspended`.
     */
    public static final int TYPE_SHARE = 0;
    public static final int TYPE_SUSPENSION = 1;
    public static final int TYPE_CLOSE = 2;
    public static final int TYPE_CANCEL_SUSPENSION = 3;

    /**
     * When null, taps on every row are ignored.
     */
    private OnItemClickListener<Integer> actionListener;
    private View shareLayout;
    private View supLayout;
    private View closeLayout;

    private ImageView iconView;
    private TextView hintText;

    /**
     * Icon and text read this in onCreate and on every later change, while clicks read it every
     * time, so both agree.
     */
    private boolean suspended;

    public GameActionSheetDialog(@NonNull Context context) {
        super(context, R.style.ActionSheetDialogStyle);
    }

    public GameActionSheetDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected GameActionSheetDialog(@NonNull Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setActionListener(OnItemClickListener<Integer> listener) {
        this.actionListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content is set and the views are looked up before `super.onCreate`.
        // `updateSuspensionState` dereferences `iconView` and `hintText`, so it must run after
        // `initViews`.
        setContentView(R.layout.game_action_sheet);
        initViews();
        updateSuspensionState();
        super.onCreate(savedInstanceState);
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
        // `iconView` is still null before `onCreate`, so the flag is only stored here. For
        // example, `setSuspended(true)` followed by `show()` makes `onCreate` draw the
        // cancel-suspension icon.
        if (iconView != null) {
            updateSuspensionState();
        }
    }

    private void initViews() {

        shareLayout = findViewById(R.id.share_layout);
        supLayout = findViewById(R.id.sup_layout);
        closeLayout = findViewById(R.id.close_layout);

        iconView = findViewById(R.id.icon2);
        hintText = findViewById(R.id.suspension_tv);

        shareLayout.setOnClickListener(
                (View v) -> onShareClick(v)
        );
        supLayout.setOnClickListener(
                v -> this.onSupClick(v)
        );
        closeLayout.setOnClickListener(
                v -> onCloseClick(v)
        );

    }

    private void onShareClick(View v) {
        if (actionListener != null) {
            actionListener.onItemClick(shareLayout, 0, TYPE_SHARE);
        }
    }

    private void onSupClick(View v) {
        if (actionListener != null) {
            // Example: with `suspended` true a tap reports 3 (`TYPE_CANCEL_SUSPENSION`), otherwise
            // it reports 1 (`TYPE_SUSPENSION`).
            actionListener.onItemClick(shareLayout, 0, suspended ? TYPE_CANCEL_SUSPENSION : TYPE_SUSPENSION);
        }
    }

    private void onCloseClick(View v) {
        if (actionListener != null) {
            actionListener.onItemClick(shareLayout, 0, TYPE_CLOSE);
        }
    }

    /**
     * Requires `initViews` to have run, since both views are used without a null check.
     */
    private void updateSuspensionState() {
        if (suspended) {
            iconView.setImageResource(R.drawable.game_suspension_cancel);
            hintText.setText(R.string.cancel_suspension);
        } else {
            iconView.setImageResource(R.drawable.game_suspension);
            hintText.setText(R.string.suspension);
        }
    }

    @Override
    public void show() {
        super.show();

    }
}
