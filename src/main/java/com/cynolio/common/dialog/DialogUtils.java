/*
 * Wraps message dialogs in LiveData results. Each confirm or alert builds a MessageDialog through
 * DialogMaker's builder, shows it at once, and returns LiveData that receives a value when the
 * user answers. The overloads fill in defaults and end in populateConfirm or populateAlert, which
 * attach a Callback2; the result holders implement that callback and post the outcome. A resource
 * id of 0 stands for an empty title or message, or for the default ok or cancel text.
 */
package com.cynolio.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cynolio.common.R;

public final class DialogUtils {

    public static LiveData<Boolean> confirm(Context context, int titleId, int messageId) {
        // okId 0 selects the default ok string later, in populateConfirm.
        return confirm(context, titleId, messageId, 0);
    }

    public static LiveData<Boolean> confirm(Context context, String title, String message){
        return confirm(context, title, message, 0);
    }

    public static LiveData<Boolean> confirm(Context context, int titleId, int messageId, int okId) {
        return confirm(context, titleId, messageId, okId, 0);
    }

    public static LiveData<Boolean> confirm(Context context, String title, String message, int okId){
        return confirm(context, title, message, okId, 0);
    }

    public static LiveData<Boolean> confirm(Context context, int titleId, int messageId,
                                                   int okId, int cancelId) {
        // Confirm dialogs are cancelable unless the caller says otherwise.
        return confirm(context, titleId, messageId, okId, cancelId, true);
    }

    public static LiveData<Boolean> confirm(Context context, String title, String message,
                                                   int okId, int cancelId) {
        return confirm(context, title, message, okId, cancelId, true);
    }

    public static LiveData<Boolean> confirm(Context context, int titleId, int messageId,
                                            int okId, int cancelId, boolean cancelable) {
        // Resource ids are resolved here, and 0 becomes an empty string so populateConfirm leaves
        // that view hidden.
        return confirm(context, titleId == 0 ? "" : context.getString(titleId),
                messageId == 0 ? "" : context.getString(messageId),
                okId, cancelId, cancelable);
    }

    public static LiveData<Boolean> confirm(Context context, String title, String message,
                                                   int okId, int cancelId, boolean cancelable) {
        // The holder's LiveData starts with no value; observers are called only once the dialog
        // reports a result.
        BooleanResultHolder holder = new BooleanResultHolder();
        populateConfirm(holder, context, title, message, okId, cancelId, cancelable);
        return holder.getLiveData();
    }

    /**
     * messageColor is a color resource id; the buttons use the default ok and cancel texts, and
     * the dialog is cancelable.
     */
    public static LiveData<Boolean> confirmSimple(Context context, String title, String message, int messageColor) {
        BooleanResultHolder holder = new BooleanResultHolder();
        populateConfirm(holder, context, title, message, messageColor, 0, 0, true);
        return holder.getLiveData();
    }

    public static LiveData<Void> alert(Context context, int titleId, int messageId,
                                              int okId) {
        return alert(context, titleId == 0 ? "" : context.getString(titleId),
                messageId == 0 ? "" : context.getString(messageId), okId);
    }

    /**
     * The returned LiveData carries no value, only the moment the dialog was answered.
     */
    public static LiveData<Void> alert(Context context, String title, String message, int okId) {
        VoidResultHolder holder = new VoidResultHolder();
        populateAlert(holder, context, title, message, okId);
        return holder.getLiveData();
    }

    /**
     * callback gets true from ok and false from a cancel. Because the dialog is made
     * non-cancelable, back presses and outside touches do not cancel it, so the cancel listener
     * fires only if cancel() is called on the dialog.
     */
    public static void populateAlert(final Callback2 callback, Context context, String title,
                              String message, int okId) {
        MessageDialog.Builder builder = DialogMaker.createBuilder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle3(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        // okId 0 falls back to the default ok string.
        builder.setOkButton(okId == 0 ? R.string.sure : okId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
        builder.setCancelable(false);
        builder.show3();
    }

    public static void populateConfirm(final Callback2 callback, Context context, String title,
                                String message, int okId, int cancelId, boolean cancelable) {
        populateConfirm(callback, context, title, message, 0, okId, cancelId, cancelable);
    }

    /**
     * Each way out reports once: ok gives true, the cancel button gives false, and a cancel by
     * back press or outside touch (when cancelable) also gives false. The cancel button dismisses
     * rather than cancels, so its click and onCancel never both fire.
     */
    public static void populateConfirm(final Callback2 callback, Context context, String title,
                                String message, int messageColor, int okId, int cancelId, boolean cancelable) {
        MessageDialog.Builder builder = DialogMaker.createBuilder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle3(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        // A value of 0 keeps the layout's message color, because MessageDialog applies only
        // nonzero ids.
        builder.setMessageColor(messageColor);
        builder.setOkButton(okId == 0 ? R.string.sure : okId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        });
        builder.setCancelButton(cancelId == 0 ? R.string.cancel : cancelId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
        builder.setCancelable(cancelable);
        builder.show3();
    }

    public interface Callback2 {

        void onResult(boolean isOk);

    }

    /**
     * Posts null whatever the answer, so observers learn only that the alert closed.
     */
    private static final class VoidResultHolder implements Callback2 {

        private final MutableLiveData<Void> liveData;

        public VoidResultHolder() {
            liveData = new MutableLiveData<>();
        }

        @Override
        public void onResult(boolean isOk) {
            // postValue can be called from any thread; the value reaches observers later, on the
            // main thread.
            liveData.postValue(null);
        }

        public final LiveData<Void> getLiveData() {
            return liveData;
        }
    }

    private static final class BooleanResultHolder implements Callback2 {

        private final MutableLiveData<Boolean> liveData;

        public BooleanResultHolder() {
            liveData = new MutableLiveData<>();
        }

        @Override
        public void onResult(boolean isOk) {
            // Example: ok posts true, while the cancel button or a back press posts false.
            liveData.postValue(isOk);
        }

        public final LiveData<Boolean> getLiveData() {
            return liveData;
        }

    }
}
