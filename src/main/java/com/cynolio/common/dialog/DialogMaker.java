/*
 * Static helpers that build message dialogs with the shared style and manage one loading dialog
 * held in a static field. showLoading reuses that dialog when called again with the same context
 * and replaces it when the context differs. dismissLoading tears the dialog down and clears the
 * field.
 */
package com.cynolio.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.cynolio.base.util.Logger;
import com.cynolio.common.R;

public class DialogMaker {

    private static final String TAG = "DialogMaker";

    private static LoadingDialog currentLoading;

    public static MessageDialog.Builder createBuilder(Context context){
        return new MessageDialog.Builder(context, R.style.CommonDialogStyle);
    }

    /**
     * Shows a title, a message and one ok button; an empty title or message leaves that view
     * hidden. No cancel text is set, so only the ok button appears. isSetSecondBtn only decides
     * whether back presses and outside touches cancel the dialog.
     */
    public static void showDialog(Context context, CharSequence title, CharSequence msg,
                           CharSequence okBtn, boolean isSetSecondBtn, final DialogInterface.OnClickListener okListener){
        MessageDialog.Builder builder = createBuilder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle3(title);
        }
        if (!TextUtils.isEmpty(msg)) {
            builder.setMessage(msg);
        }
        builder.setCancelable(isSetSecondBtn);
        // The wrapper tolerates a null okListener; clicking ok then just dismisses the dialog.
        builder.setOkButton(okBtn, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(okListener != null) {
                    okListener.onClick(dialog, which);
                }
            }
        });
        builder.show3();
    }

    public static void showLoading(Context context, String message, boolean cancelable,
                                   boolean canceledOnTouchOutside, DialogInterface.OnCancelListener listener) {
        // There are three cases. With nothing cached a new dialog is created, a different context
        // replaces the cached one, and the same context reconfigures it. Contexts are compared by
        // reference.
        if(currentLoading == null) {
            currentLoading = LoadingDialog.showWithListener(context, message, cancelable, canceledOnTouchOutside, listener);
        } else if(currentLoading.getContext() != context){
            Logger.warn(TAG,"there is a leaked window here,orign context: " + currentLoading.getContext() + " now: " + context);
            dismissLoading();
            currentLoading = LoadingDialog.showWithListener(context, message, cancelable, canceledOnTouchOutside, listener);
        } else {
            // Reuse keeps one loading dialog per context: this call's settings and message replace
            // the old ones, and the dialog reappears if it was hidden.
            currentLoading.setCancelable(cancelable);
            currentLoading.setCanceledOnTouchOutside(canceledOnTouchOutside);
            currentLoading.setOnCancelListener(listener);
            currentLoading.setMessage(message);
            if(!currentLoading.isShowing()) {
                currentLoading.show();
            }
        }
    }

    public static void showLoading(Context context){
        showLoading(context,null);
    }

    public static void showLoading(Context context, String message){
        showLoading(context,message,false,false,null);
    }

    /**
     * Clears the cache whether or not the dialog is showing. Exceptions from dismiss are ignored,
     * such as when the window's activity is already
     * gone.
     */
    public static void dismissLoading(){
        if(currentLoading != null) {
            currentLoading.setOnCancelListener(null);
            try {
                currentLoading.dismiss();
            } catch (Exception e) {
            }
            // Cleared even when dismiss threw, so the next showLoading starts fresh.
            currentLoading = null;
        }
    }
}
