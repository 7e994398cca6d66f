/*
 * A progress dialog with an optional message line. Its static factories all end in
 * showWithListener, which creates the dialog, sets the message, cancel behaviour and cancel
 * listener, then shows it. A message set before onCreate is kept in a field because the views are
 * not inflated yet. onCreate inflates the layout, passes it to setView before super.onCreate, and
 * then reapplies the pending message.
 */
package com.cynolio.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AlertDialog;

import com.cynolio.common.R;

public class LoadingDialog extends AlertDialog {

    private ProgressBar progressBar;
    private TextView messageView;


    // message set before the views exist, applied in onCreate
    private CharSequence message;


    protected LoadingDialog(@NonNull Context context) {
        this(context, R.style.LoadingDialogStyle);
    }

    protected LoadingDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected LoadingDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view has to be set before super.onCreate so AlertDialog installs it as the dialog
        // content.
        initView();
        applyPendingMessage();
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View someInflater = inflater.inflate(R.layout.loading_layout, null);
        progressBar = someInflater.findViewById(R.id.loading);
        messageView = someInflater.findViewById(R.id.message);
        setView(someInflater);
    }

    private void applyPendingMessage() {
        // A null message is skipped, so the message view keeps the visibility it has in the
        // layout; a non-null empty message is applied and hides the view.
        if (message != null) {
            setMessage(message);
        }
    }


    public static LoadingDialog show(Context context) {
        // Both show and showWithMessage go through showCancelable, so back-press cancelling is on
        // and touching outside does not cancel.
        return showCancelable(context, null, false);
    }

    public static LoadingDialog showWithMessage(Context context, CharSequence message) {
        return showCancelable(context, message, false);
    }

    public static LoadingDialog showCancelable(Context context, CharSequence message, boolean cancelOnTouchOutside) {
        // Here cancelable is always true; showWithOptions is the only path with a caller-chosen
        // value.
        return showWithListener(context, message, true, cancelOnTouchOutside, null);
    }

    public static LoadingDialog showWithOptions(Context context, CharSequence message, boolean cancelable, boolean cancelOnTouchOutside) {
        return showWithListener(context, message, cancelable, cancelOnTouchOutside, null);
    }

    public static LoadingDialog showWithListener(Context context, CharSequence message, boolean cancelable, boolean cancelOnTouchOutside, DialogInterface.OnCancelListener cancelListener) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }

    @Override
    public void setMessage(final CharSequence message) {
        // progressBar serves as the check that the views exist; initView assigns it together with
        // messageView.
        if (progressBar != null) {
            // Null or empty text hides the message line and leaves only the progress indicator.
            if (TextUtils.isEmpty(message)){
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(message);
            }
        } else {
            this.message = message;
        }
    }

}
