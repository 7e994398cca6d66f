/*
 * Shows short, long or centered toasts from any thread, and every public method ends in toast.
 * toast drops a null context or empty text, builds the toast on the application context, and then
 * runs it at once on the main thread or posts it there from any other thread. Resource ids are
 * first resolved through text, so a null context yields null text and nothing shows. All public
 * methods but showLong and showCenter go through show, with the short duration.
 */
package com.cynolio.base.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toasts from any thread; an empty text shows nothing.
 */
public final class ToastUtils {

    /**
     * Handler on the main looper, created when the class loads, that moves toasts from background
     * threads onto the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static void toast(Context context, CharSequence text, int duration, boolean center) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // The runnable captures only this chosen context, preferring the application one and
        // falling back to the given context when that is null.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable show = () -> {
            Toast toast = Toast.makeText(app, text, duration);
            if (center) {
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
            toast.show();
        };
        // On the main thread the toast shows at once; from any other thread it is posted and shows
        // after the main thread's current work.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            MAIN.post(show);
        }
    }

    /**
     * Looks up the resource text; with a null context it returns null, which toast then ignores.
     */
    private static CharSequence text(Context context, int resId) {
        return context == null ? null : context.getText(resId);
    }

    public static void show(Context context, CharSequence text) {
        toast(context, text, Toast.LENGTH_SHORT, false);
    }

    public static void show(Context context, int resId) {
        show(context, text(context, resId));
    }

    public static void showToast(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showShort(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showShort(Context context, int resId) {
        show(context, resId);
    }

    public static void showMessage(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showMessage(Context context, int resId) {
        show(context, resId);
    }

    public static void showToastWarning(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showToastWarning(Context context, int resId) {
        show(context, resId);
    }

    public static void showText(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showTextRes(Context context, int resId) {
        show(context, resId);
    }

    public static void showTip(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showError(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showWarning(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showLong(Context context, CharSequence text) {
        toast(context, text, Toast.LENGTH_LONG, false);
    }

    /**
     * Unlike the other id overloads, this calls toast directly so it can center the toast, still
     * with the short duration.
     */
    public static void showCenter(Context context, int resId) {
        toast(context, text(context, resId), Toast.LENGTH_SHORT, true);
    }
}
