/*
 * Shows a permission rationale dialog that names the app and the permission's label, and offers to
 * open the app's settings page.
 */
package com.cynolio.helper;

import android.content.Context;

import com.cynolio.R;
import com.cynolio.base.permission.PermissionHandlerRegistry;
import com.cynolio.base.permission.PermissionUtil;
import com.cynolio.common.dialog.DialogUtils;

public class PermissionDialogHandler implements PermissionHandlerRegistry.PermissionRationaleHandler {

    @Override
    public void onRationale(Context context, String permission, PermissionHandlerRegistry.PermissionResultCallback callback) {
        String appName = context.getString(R.string.app_name);
        String permissionName = PermissionUtil.getPermissionLabel(context, permission);
        // The description format is filled with three arguments in this order: app name,
        // permission label, app name.
        String contentText = String.format(context.getString(R.string.permission_apply_desc), appName, permissionName, appName);
        String dialogTitle = context.getString(R.string.permission_apply_title);
        DialogUtils.populateConfirm(new DialogUtils.Callback2() {
            @Override
            public void onResult(boolean confirm) {
                // Settings open only when the user confirms, but callback.onRequestResult runs for
                // both answers, after settings have been launched.
                if (confirm) {
                    PermissionUtil.openAppSettings(context);
                }
                callback.onRequestResult(permission);
            }
        }, context, dialogTitle, contentText, R.string.permission_apply_goto_app_settings, 0, false);

    }
}
