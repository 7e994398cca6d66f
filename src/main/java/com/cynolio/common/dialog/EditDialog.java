/*
 * A text-input dialog built on AlertDialog. A static factory stores the title, message, hint,
 * button labels, empty-input tip and listener, then shows the dialog. Setters called before
 * onCreate only cache their values in fields, because the views do not exist yet. onCreate
 * inflates the custom layout, binds the buttons, and replays the cached values through the same
 * setters, which now write to the views. OK trims the input, may reject empty text, passes the
 * text to the listener, hides the keyboard and dismisses; Cancel only hides the keyboard and
 * dismisses.
 */
package com.cynolio.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AlertDialog;

import com.cynolio.base.util.KeyboardUtils;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.common.R;

public class EditDialog extends AlertDialog {

    private TextView titleView;
    private TextView messageView;
    private EditText editBox;
    private TextView cancelView;
    private TextView okView;

    /**
     * Pending values: the setters store them here while the views are null, and applyValues copies
     * them onto the views in onCreate.
     */
    private CharSequence title;
    private CharSequence message;
    private CharSequence hint;
    private String emptyTip;
    private CharSequence cancelText;
    private CharSequence okText;
    private ResultListener resultListener;

    public interface ResultListener {
        void result(String result);
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    protected EditDialog(@NonNull Context context) {
        this(context, R.style.CommonDialogStyle);
    }

    protected EditDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected EditDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The custom view must be passed to setView before super.onCreate, because AlertDialog
        // installs its content during its own onCreate.
        initView();
        // Runs after initView so the setters see non-null views and write through instead of
        // caching again.
        applyValues();
        super.onCreate(savedInstanceState);
    }


    private void initView() {
        View content = inflateContent(LayoutInflater.from(getContext()));
        setView(content);

        bindListeners();
    }

    @NonNull
    private View inflateContent(LayoutInflater inflater) {
        View content = inflater.inflate(R.layout.dialog_edit_layout, null);

        titleView = content.findViewById(R.id.title);
        messageView = content.findViewById(R.id.message);
        editBox = content.findViewById(R.id.edit_box);
        cancelView = content.findViewById(R.id.cancel);
        okView = content.findViewById(R.id.ok);
        return content;
    }

    private void bindListeners() {
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so input of only spaces counts as empty, and the listener
                // always receives the trimmed text.
                String content = editBox.getText().toString().trim();
                // an empty input is rejected only when a tip for it was set
                if (TextUtils.isEmpty(content) && !TextUtils.isEmpty(emptyTip)) {
                    ToastUtils.show(getContext(), emptyTip);
                    return;
                }
                // The listener is optional; without one, OK still hides the keyboard and
                // dismisses.
                if (resultListener != null) {
                    resultListener.result(content);
                }
                KeyboardUtils.hideKeyboard(editBox);
                dismiss();
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(editBox);
                dismiss();
            }
        });
    }

    private void applyValues() {
        setTitle(title);
        setMessage(message);
        setHint(hint);
        setCancelText(cancelText);
        setOkText(okText);

        // Opens the soft keyboard on the input box as soon as the dialog is created.
        KeyboardUtils.showKeyboard(editBox);
    }

    public static EditDialog show(Context context, String title, CharSequence message, String hint, boolean cancelable,
                                  boolean cancelOnTouchOutside, ResultListener resultListener) {
        // Passes null button labels and a null emptyTip, so the buttons show the default cancel
        // and sure strings and empty input is accepted.
        return showWithOptions(context, title, message, hint, null, null, cancelable, cancelOnTouchOutside, null, resultListener);
    }

    public static EditDialog showWithOptions(Context context, String title, CharSequence message, String hint,
                                             CharSequence cancelText, CharSequence okText, boolean cancelable,
                                             boolean cancelOnTouchOutside, String emptyTip, ResultListener resultListener) {
        // Every setter below runs before show(), so each one only caches its value; show()
        // triggers onCreate, which applies them to the views.
        EditDialog dialog = new EditDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setCancelText(cancelText);
        dialog.setOkText(okText);
        dialog.setHint(hint);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.setResultListener(resultListener);
        dialog.setEmptyTip(emptyTip);
        dialog.show();
        return dialog;
    }

    public void setHint(CharSequence hint) {
        // Before onCreate editBox is null and the hint is cached; afterwards the view is updated
        // directly and the cached field is left unchanged.
        if (editBox != null) {
            editBox.setHint(hint);
        } else {
            this.hint = hint;
        }
    }

    /**
     * Needs no caching, because the tip is only read when OK is clicked.
     */
    public void setEmptyTip(String emptyTip) {
        this.emptyTip = emptyTip;
    }

    public void setCancelText(CharSequence cancelText) {
        if (cancelView != null) {
            // A null or empty label falls back to the default cancel string, so the button never
            // shows blank text.
            cancelView.setText(TextUtils.isEmpty(cancelText) ? getContext().getString(R.string.cancel) : cancelText);
        } else {
            this.cancelText = cancelText;
        }
    }

    public void setOkText(CharSequence okText) {
        if (okView != null) {
            okView.setText(TextUtils.isEmpty(okText) ? getContext().getString(R.string.sure) : okText);

        } else {
            this.okText = okText;
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
            // The title row is hidden when the text is null or empty; for example, a null title
            // from the factory collapses it.
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        } else {
            this.title = title;
        }
    }

    @Override
    public void setMessage(CharSequence message) {
        if (messageView != null) {
            messageView.setText(message);
            // Like the title, the message row is shown only when it has text.
            messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        } else {
            this.message = message;
        }
    }

}
