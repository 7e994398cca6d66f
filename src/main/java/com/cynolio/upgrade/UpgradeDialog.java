/*
 * An AlertDialog that shows an upgrade prompt in a custom layout with an upgrade button and a
 * cancel button. Setters may run before or after the dialog is created. Before onCreate the views
 * are null, so values and listeners wait in fields. onCreate inflates the layout and applies them,
 * using default strings for an empty title or message. After creation, setTitle, setMessage and
 * setCancelHidden act on the views directly. showDialog builds, configures and shows a dialog in
 * one call.
 */
package com.cynolio.upgrade;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AlertDialog;

import com.cynolio.R;

public class UpgradeDialog extends AlertDialog {
    private View upgradeButton;
    private TextView titleView;
    private TextView contentView;
    private View cancelButton;

    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;

    private String title;
    private String content;
    private boolean hideCancel;
    private boolean isManualCheck;

    public UpgradeDialog(@NonNull Context context) {
        this(context, R.style.UpgradeDialog);
    }

    protected UpgradeDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected UpgradeDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener listener) {
        super(context, cancelable, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and its content are set up before super.onCreate, so the custom view is
        // already in place when AlertDialog builds its content.
        bindViews();
        applyContent();

        super.onCreate(savedInstanceState);
    }

    private void bindViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with no parent because the dialog attaches the view itself through setView.
        View layout = inflater.inflate(R.layout.upgrade_dialog_layout, null);

        upgradeButton = layout.findViewById(R.id.upgrade_btn);
        titleView = layout.findViewById(R.id.upgrade_title);
        contentView = layout.findViewById(R.id.upgrade_content);
        cancelButton = layout.findViewById(R.id.cancel_btn);
        setView(layout);
    }

    /**
     * An empty or null title falls back to upgrade_tips, and empty content falls back to
     * upgrade_tips_message. The resolved text is written back into the fields.
     */
    private void applyContent() {
        if (TextUtils.isEmpty(title)) {
            title = getContext().getString(R.string.upgrade_tips);
        }
        titleView.setText(title);

        if (TextUtils.isEmpty(content)) {
            content = getContext().getString(R.string.upgrade_tips_message);
        }
        contentView.setText(content);

        // Wraps the stored listener so the dialog dismisses after the caller's handler. A null
        // listener just dismisses.
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (confirmListener != null) {
                    confirmListener.onClick(view);
                }
                dismiss();
            }
        });

        // INVISIBLE rather than GONE keeps the cancel button's space in the layout.
        if (hideCancel) {
            cancelButton.setVisibility(View.INVISIBLE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cancelListener != null) {
                        cancelListener.onClick(view);
                    }
                    dismiss();
                }
            });
        }
    }

    /**
     * With forceUpgrade, touches outside do not dismiss the dialog and the cancel button is
     * hidden. Every setter runs before show, so the values go into fields and onCreate applies
     * them.
     */
    public static void showDialog(Context context, boolean forceUpgrade, boolean manualCheck, String title, String content,
                           View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        UpgradeDialog upgradeDialog = new UpgradeDialog(context);

        upgradeDialog.setTitle(title);
        upgradeDialog.setMessage(content);
        upgradeDialog.setCanceledOnTouchOutside(!forceUpgrade);
        upgradeDialog.setCancelHidden(forceUpgrade);
        upgradeDialog.setConfirmListener(confirmListener);
        upgradeDialog.setCancelListener(cancelListener);
        upgradeDialog.setUnusedFlag(manualCheck);
        upgradeDialog.show();
    }

    /**
     * Before creation the listener is stored and wrapped later by applyContent. Once the button
     * exists, it is set on the button directly.
     */
    public void setConfirmListener(View.OnClickListener confirmListener) {
        if (upgradeButton != null) {
            upgradeButton.setOnClickListener(confirmListener);
        } else {
            this.confirmListener = confirmListener;
        }
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        if (cancelButton != null) {
            cancelButton.setOnClickListener(cancelListener);
        } else {
            this.cancelListener = cancelListener;
        }
    }

    public void setCancelHidden(boolean hide) {
        if (cancelButton != null) {
            cancelButton.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        } else {
            hideCancel = hide;
        }
    }

    @Override
    public void setMessage(CharSequence msg) {
        if (contentView != null) {
            contentView.setText(msg);
        }
        content = msg.toString();
    }

    @Override
    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
        this.title = title.toString();
    }

    public void setUnusedFlag(boolean manualCheck){
    }
}
