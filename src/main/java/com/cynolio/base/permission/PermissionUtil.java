package com.cynolio.base.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

public final class PermissionUtil {

    /**
     * The system's label of the permission, or its last name part when it has none.
     */
    public static String getPermissionLabel(Context context, String permission) {
        PackageManager pm = context.getPackageManager();
        try {
            CharSequence label = pm.getPermissionInfo(permission, 0).loadLabel(pm);
            if (label != null && label.length() > 0 && !permission.contentEquals(label)) {
                return label.toString();
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return permission.substring(permission.lastIndexOf('.') + 1);
    }

    /**
     * Opens the system's page of this app, where its permissions are switched.
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openPermissionSettings(Context context) {
        openAppSettings(context);
    }
}
