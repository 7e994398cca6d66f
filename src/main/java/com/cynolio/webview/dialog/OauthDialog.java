/*
 * Shows a dialog with an app icon, an intro message and OK and Cancel buttons. Each button runs
 * the caller's listener, if one is set, and then dismisses the dialog. The icon URL and intro text
 * can be set before or after the dialog is created. Before onCreate the setters keep the values in
 * fields, and bindEvents applies them once the views exist. After onCreate the setters write to
 * the views directly. showAuthDialog sets everything on a new dialog and shows it.
 */
package com.cynolio.webview.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AlertDialog;

import com.cynolio.ImageLoader;
import com.cynolio.webview.R;

public class OauthDialog extends AlertDialog {

    private ImageView iconView;
    private TextView introView;
    private TextView cancelButton;
    private TextView okButton;
    /**
     * Pending values are written only while the views are still null, and bindEvents reads them
     * during onCreate.
     */
    private String iconUrl;
    private String introText;
    /**
     * Caller callbacks for the two buttons; either may be null, and dismissal happens either way.
     */
    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;

    public OauthDialog(@NonNull Context context) {
        this(context, R.style.CommonDialogStyle);
    }

    protected OauthDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected OauthDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is inflated and passed to setView before super.onCreate, because
        // AlertDialog builds its layout from the view set at that point. bindEvents needs the
        // views that initViews found.
        initViews();
        bindEvents();
        super.onCreate(savedInstanceState);
    }

    private void initViews() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // The layout is inflated with no parent; setView places it inside the dialog's own
        // container.
        View content = layoutInflater.inflate(R.layout.oath_dialog_layout, null);
        okButton = content.findViewById(R.id.ok);
        introView = content.findViewById(R.id.app_intro);
        iconView = content.findViewById(R.id.app_icon);
        cancelButton = content.findViewById(R.id.cancel);
        setView(content);
    }

    private void bindEvents() {
        // This uses the URL and text that the setters stored before the views existed.
        ImageLoader.loadImage(iconView, iconUrl);
        // The intro text is inserted as the format argument of the trust_oauth_tips string
        // resource.
        introView.setText(getContext().getString(R.string.trust_oauth_tips, introText));

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okListener != null) {
                    okListener.onClick(v);
                }
                // The listener runs first, while the dialog is still showing, and the dialog is
                // dismissed afterwards.
                OauthDialog.this.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                OauthDialog.this.dismiss();
            }
        });
    }

    public static void showAuthDialog(Context context, String iconUrl, String description,
                                      View.OnClickListener okListener, View.OnClickListener cancelListener) {
        OauthDialog dialog = new OauthDialog(context);
        // The dialog has not been created yet, so these setters store their values in fields and
        // onCreate, triggered by show(), applies them.
        dialog.setIntroText(description);
        // Touches outside the dialog do not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setIconUrl(iconUrl);
        dialog.setOkListener(okListener);
        dialog.setCancelListener(cancelListener);
        dialog.show();
    }

    public void setOkListener(View.OnClickListener listener) {
        this.okListener = listener;
    }

    public void setCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
    }

    /**
     * Once the views exist, the image loads straight into iconView and the iconUrl field is not
     * updated. Before that, only the field is set.
     */
    public void setIconUrl(String iconUrl) {
        if(iconView != null) {
            ImageLoader.loadImage(iconView, iconUrl);
        } else {
           this.iconUrl = iconUrl;
        }
    }

    /**
     * This works the same way as setIconUrl: it formats into introView if it exists, and otherwise
     * stores the text for bindEvents.
     */
    public void setIntroText(String text) {
        if(introView != null) {
           introView.setText(getContext().getString(R.string.trust_oauth_tips, text));
        } else {
            this.introText = text;
        }
    }
}
