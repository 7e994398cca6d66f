/*
 * Builds a two-button confirmation dialog on AlertDialog, with its own layout and an optional
 * caller-supplied view placed in a container. Values set before the dialog is created are held in
 * fields and pushed to the views when onCreate inflates them; setters called afterwards update the
 * views directly. Builder collects options in a Params object and copies them onto a new dialog in
 * create(). Each button dismisses the dialog before calling its listener, and the divider between
 * the buttons is shown only while both are visible.
 */
package com.cynolio.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AlertDialog;

import com.cynolio.common.R;

public class CommonDialog extends AlertDialog {

    private TextView cancelButton;
    private TextView okButton;
    private View divider;

    /**
     * Pending values, held only until onCreate; once the buttons exist, the setters write straight
     * to them instead.
     */
    private CharSequence okText;
    private CharSequence cancelText;
    private CustomViewProvider customView;
    private DialogInterface.OnClickListener okListener;
    private DialogInterface.OnClickListener cancelListener;

    protected CommonDialog(@NonNull Context context) {
        this(context, R.style.CommonDialogStyle);
    }

    protected CommonDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must reach setView before super.onCreate, where AlertDialog installs its
        // content; applyTexts then replays any texts stored earlier.
        initContent();
        applyTexts();
        super.onCreate(savedInstanceState);
        // The custom view is added after super.onCreate, when the container can be found through
        // findViewById. If createView returns null, nothing is added and bindView is skipped.
        if(customView != null){
            ViewGroup container = findViewById(R.id.container);
            View view = customView.createView(LayoutInflater.from(getContext()),container);
            if(view != null) {
                container.addView(view);
                customView.bindView(view);
            }
        }
    }

    private void initContent() {
        View contentView = inflateView(LayoutInflater.from(getContext()));
        setView(contentView);
        bindClickListeners();
    }

    public void setCustomView(CustomViewProvider customView){
        this.customView = customView;
    }

    @NonNull
    private View inflateView(LayoutInflater inflater) {
        // Keeps references to both buttons and the divider; the setters use the buttons' null
        // state to tell whether the dialog has been created.
        View messageView = inflater.inflate(R.layout.dialog_common2_layout, null);
        cancelButton = messageView.findViewById(R.id.cancel);
        okButton = messageView.findViewById(R.id.ok);
        divider = messageView.findViewById(R.id.line);
        return messageView;
    }

    private void bindClickListeners() {
        // Dismiss runs before the listener, so the listener sees the dialog already closing. The
        // which argument is 0 for ok and 1 for cancel, not the DialogInterface BUTTON constants.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (okListener != null) {
                    okListener.onClick(CommonDialog.this, 0);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(CommonDialog.this, 1);
                }
            }
        });
    }

    private void applyTexts() {
        setCancelText(cancelText);
        setOkText(okText);
    }

    /**
     * Empty or null text hides the cancel button; before creation the value is only stored, and
     * applyTexts applies it later.
     */
    public void setCancelText(CharSequence cancelText) {
        if (cancelButton != null) {
            cancelButton.setText(TextUtils.isEmpty(cancelText) ?
                    getContext().getString(R.string.cancel) : cancelText);
            cancelButton.setVisibility(TextUtils.isEmpty(cancelText) ? View.GONE : View.VISIBLE);

            // Recomputed after each visibility change, since the divider depends on both buttons.
            updateDividerVisibility();
        } else {
            this.cancelText = cancelText;
        }
    }

    public void setOkText(CharSequence okText) {
        if (okButton != null) {
            okButton.setText(TextUtils.isEmpty(okText) ?
                    getContext().getString(R.string.sure) : okText);
            okButton.setVisibility(TextUtils.isEmpty(okText) ? View.GONE : View.VISIBLE);

            updateDividerVisibility();
        } else {
            this.okText = okText;
        }
    }

    /**
     * Only reached once the buttons exist, and divider is inflated with them, so it is set too.
     */
    private void updateDividerVisibility() {
        boolean showDivider = okButton != null
                && okButton.getVisibility() == View.VISIBLE
                && cancelButton != null
                && cancelButton.getVisibility() == View.VISIBLE;

        divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
    }

    public void setOkListener(DialogInterface.OnClickListener listener) {
        okListener = listener;
    }

    public void setCancelListener(DialogInterface.OnClickListener listener) {
        cancelListener = listener;
    }

    /**
     * Collects options in Params and builds the dialog in create(); each setter returns the
     * builder for chaining.
     */
    public static class Builder {

        private final Params params;
        private final int theme;

        public Builder(@NonNull Context context, int theme) {
            params = new Params();
            params.context = context;
            this.theme = theme;
        }

        public Builder(@NonNull Context context) {
            this(context, R.style.CommonDialogStyle);
        }

        /**
         * The new dialog has no views yet, so the text setters only store values for onCreate to
         * apply. A button left without text stays hidden, so omitting setCancelButton gives a
         * single ok button.
         */
        public CommonDialog create() {
            CommonDialog dialog = new CommonDialog(params.context, theme);
            dialog.setCustomView(params.customView);
            dialog.setCancelable(params.cancelable);
            // cancelable defaults to false; when true, a touch outside the dialog also cancels it.
            if (params.cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnCancelListener(params.onCancelListener);
            dialog.setOnDismissListener(params.onDismissListener);
            if (params.onKeyListener != null) {
                dialog.setOnKeyListener(params.onKeyListener);
            }

            dialog.setOkText(params.okText);
            dialog.setOkListener(params.okListener);
            dialog.setCancelText(params.cancelText);
            dialog.setCancelListener(params.cancelListener);
            return dialog;
        }

        public Builder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }

        /**
         * Resolves the string resource now with the builder's context and delegates to the
         * CharSequence overload.
         */
        public Builder setOkButton(int textId, DialogInterface.OnClickListener listener) {
            setOkButton(params.context.getString(textId), listener);
            return this;
        }

        public Builder setCancelButton(int textId, DialogInterface.OnClickListener listener) {
            setCancelButton(params.context.getString(textId), listener);
            return this;
        }

        public Builder setOkButton(CharSequence text, DialogInterface.OnClickListener listener) {
            params.okText = text;
            params.okListener = listener;
            return this;
        }

        public Builder setCancelButton(CharSequence text, DialogInterface.OnClickListener listener) {
            params.cancelText = text;
            params.cancelListener = listener;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            params.onCancelListener = listener;
            return this;
        }

        public Builder setCustomView(CustomViewProvider provider){
            params.customView = provider;
            return this;
        }

        /**
         * Creates and shows in one call; the dialog is not returned.
         */
        public void show2() {
            create().show();
        }

    }

    /**
     * Plain holder copied onto the dialog in create(); fields left unset stay null or false.
     */
    private static class Params {
        public Context context;
        public boolean cancelable;
        public DialogInterface.OnDismissListener onDismissListener;
        public DialogInterface.OnCancelListener onCancelListener;
        public DialogInterface.OnKeyListener onKeyListener;
        public CharSequence okText;
        public DialogInterface.OnClickListener okListener;
        public CharSequence cancelText;
        public DialogInterface.OnClickListener cancelListener;
        public CustomViewProvider customView;
    }

    /**
     * createView gets the container as parent for inflation but should not attach the view itself,
     * because onCreate adds the returned view and a view can have only one parent. bindView then
     * fills it in.
     */
    public interface CustomViewProvider{
        View createView(LayoutInflater inflater, ViewGroup container);
        void bindView(View view);
    }
}
