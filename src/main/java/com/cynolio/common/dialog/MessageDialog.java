/*
 * Message dialog on AlertDialog with a custom layout that holds a title, a message and ok and
 * cancel buttons. Only Builder can create it. create() copies Params through the public setters
 * while the views do not exist yet, so the setters store values that onCreate replays after
 * inflating the layout. After creation the same setters update the views directly, and each button
 * dismisses the dialog and then calls its listener with 0 for ok or 1 for cancel.
 */
package com.cynolio.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AlertDialog;

import com.cynolio.common.R;

public class MessageDialog extends AlertDialog {

    private TextView titleView;
    private TextView messageView;
    private TextView cancelButton;
    private TextView okButton;

    /**
     * Pending values, read by applyValues in onCreate; after creation they are no longer updated.
     */
    private CharSequence title;
    private CharSequence message;
    private CharSequence okText;
    private CharSequence cancelText;
    private int messageColor;
    private DialogInterface.OnClickListener okListener;
    private DialogInterface.OnClickListener cancelListener;

    private MessageDialog(@NonNull Context context) {
        this(context, R.style.CommonDialogStyle);
    }

    private MessageDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setView must run before super.onCreate, which installs the dialog content; applyValues
        // then moves the stored values onto the new views.
        initContent();
        applyValues();
        super.onCreate(savedInstanceState);
    }

    private void initContent() {
        View contentView = inflateView(LayoutInflater.from(getContext()));
        setView(contentView);
        bindClickListeners();
    }

    @NonNull
    private View inflateView(LayoutInflater inflater) {
        // Keeps references to all four views; their null state tells the setters whether onCreate
        // has run.
        View messageView = inflater.inflate(R.layout.dialog_common_layout, null);
        titleView = messageView.findViewById(R.id.title);
        // this. is needed because the local variable named messageView shadows the field.
        this.messageView = messageView.findViewById(R.id.message);
        cancelButton = messageView.findViewById(R.id.cancel);
        okButton = messageView.findViewById(R.id.ok);
        return messageView;
    }

    private void bindClickListeners() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing does not fire the OnCancelListener, so neither button triggers it;
                // the button listener runs after the dismiss.
                dismiss();
                if (okListener != null) {
                    okListener.onClick(MessageDialog.this, 0);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(MessageDialog.this, 1);
                }
            }
        });
    }

    /**
     * Replays the stored values; each setter now finds its view and writes to it instead of
     * storing.
     */
    private void applyValues() {
        setTitle(title);
        setMessage(message);
        setMessageColor(messageColor);
        setCancelText(cancelText);
        setOkText(okText);
    }

    /**
     * Empty or null text hides the cancel button, so a dialog built without setCancelButton shows
     * ok alone.
     */
    public void setCancelText(CharSequence cancelText){
        if(cancelButton != null){
            cancelButton.setText(TextUtils.isEmpty(cancelText)? getContext().getString(R.string.cancel) : cancelText);
            cancelButton.setVisibility(TextUtils.isEmpty(cancelText) ? View.GONE : View.VISIBLE);
        } else {
            this.cancelText = cancelText;
        }
    }

    /**
     * Unlike cancel, ok is always visible; empty or null text falls back to the default ok string.
     */
    public void setOkText(CharSequence okText){
        if(okButton != null){
            okButton.setText(TextUtils.isEmpty(okText)? getContext().getString(R.string.sure) : okText);
            okButton.setVisibility(View.VISIBLE);
        } else {
            this.okText = okText;
        }
    }

    /**
     * Overrides AlertDialog's title so the text goes to the layout's own title view, which is
     * hidden when the text is empty.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        } else {
            this.title = title;
        }
    }

    /**
     * Same scheme as setTitle: the value is stored before creation, and afterwards it is written
     * to the view, which is hidden when the text is empty.
     */
    @Override
    public void setMessage(CharSequence message) {
        if (messageView != null) {
            messageView.setText(message);
            messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        } else {
            this.message = message;
        }
    }

    /**
     * messageColor is a color resource id, and 0 keeps the layout's color. Before creation, and
     * for 0, the value is only stored; applyValues calls this again once the view exists, and a
     * stored nonzero id is then resolved.
     */
    public void setMessageColor(int messageColor) {
        if (messageColor != 0 && messageView != null) {
            messageView.setTextColor(getContext().getResources().getColor(messageColor));
        } else {
            this.messageColor = messageColor;
        }
    }

    public void setOkListener(DialogInterface.OnClickListener listener) {
        okListener = listener;
    }

    public void setCancelListener(DialogInterface.OnClickListener listener) {
        cancelListener = listener;
    }

    /**
     * Holds options in Params; the setters return the builder for chaining, and show3 builds and
     * shows the dialog.
     */
    public static class Builder {

        private final Params params;
        private final int theme;

        public Builder(@NonNull Context context, int theme) {
            params = new Params();
            params.context = context;
            this.theme = theme;
        }

        /**
         * Every setter here runs before onCreate, so each one only stores its value on the dialog.
         */
        public MessageDialog create() {
            MessageDialog dialog = new MessageDialog(params.context, theme);
            dialog.setCancelable(params.cancelable);
            // cancelable is false unless set; when true, outside touches cancel the dialog as
            // well.
            if (params.cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnCancelListener(params.onCancelListener);
            dialog.setOnDismissListener(params.onDismissListener);
            if (params.onKeyListener != null) {
                dialog.setOnKeyListener(params.onKeyListener);
            }
            dialog.setMessage(params.message);
            dialog.setOkListener(params.okListener);
            dialog.setMessageColor(params.messageColor);
            dialog.setTitle(params.title);

            dialog.setOkText(params.okText);
            dialog.setCancelListener(params.cancelListener);
            dialog.setCancelText(params.cancelText);
            return dialog;
        }

        public Builder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }

        /**
         * Resolves the title resource with the builder's context at call time.
         */
        public Builder setTitle2(int titleId){
            setTitle3(params.context.getString(titleId));
            return this;
        }

        public Builder setTitle3(CharSequence title){
            params.title = title;
            return this;
        }

        public Builder setMessage(int messageId) {
            setMessage(params.context.getString(messageId));
            return this;
        }

        public Builder setMessage(CharSequence message) {
            params.message = message;
            return this;
        }

        public Builder setMessageColor(int color) {
            params.messageColor = color;
            return this;
        }

        /**
         * Resolves textId immediately and delegates to the CharSequence overload.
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

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener){
            params.onCancelListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener){
            params.onDismissListener = listener;
            return this;
        }

        /**
         * Creates and shows the dialog without returning it, so callers follow it only through
         * listeners.
         */
        public void show3() {
            create().show();
        }
    }

    /**
     * Plain holder copied onto the dialog in create(); unset fields stay null, false or 0, which
     * the dialog treats as hidden or default.
     */
    private static class Params {
        public Context context;
        public boolean cancelable;
        public DialogInterface.OnDismissListener onDismissListener;
        public DialogInterface.OnCancelListener onCancelListener;
        public DialogInterface.OnKeyListener onKeyListener;
        public CharSequence title;
        public CharSequence message;
        public CharSequence okText;
        public DialogInterface.OnClickListener okListener;
        public CharSequence cancelText;
        public DialogInterface.OnClickListener cancelListener;
        public int messageColor;
    }
}
