package com.cynolio.base.permission;

import android.content.Context;

/**
 * Holds the app's handler for a permission that is denied for good (the system will not ask
 * again), e.g. a dialog that leads to the app's settings.
 */
public final class PermissionHandlerRegistry {

    public interface PermissionResultCallback {
        void onComplete(String permission);

        default void onRequestResult(String permission) {
            onComplete(permission);
        }
    }

    public interface PermissionRationaleHandler {
        /**
         * Explains the denied permission; calls back once the user is done with it.
         */
        void onRationale(Context context, String permission, PermissionResultCallback callback);

        default void handle(Context context, String permission, PermissionResultCallback callback) {
            onRationale(context, permission, callback);
        }
    }

    private static volatile PermissionRationaleHandler rationaleHandler;

    public static void register(PermissionRationaleHandler handler) {
        rationaleHandler = handler;
    }

    public static PermissionRationaleHandler getRationaleHandler() {
        return rationaleHandler;
    }
}
