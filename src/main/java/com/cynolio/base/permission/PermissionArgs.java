/*
 * Builds the permission screen's intent by copying the intent given to setIntent and adding the
 * permissions and, if any, the action as extras; getPermissions and getAction read them back from
 * the intent the screen receives. setIntent must come first, or createIntent throws.
 */
package com.cynolio.base.permission;

import android.content.Intent;

/**
 * The arguments of the permission screen, carried in the intent that starts it.
 */
public final class PermissionArgs {

    private static final String KEY_PERMISSIONS = "permission.permissions";
    private static final String KEY_ACTION = "permission.action";

    private static Intent screenIntent;

    /**
     * The intent that starts the app's permission screen.
     */
    public static void setIntent(Intent intent) {
        screenIntent = intent;
    }

    static Intent createIntent(String[] permissions, PermissionAction action) {
        if (screenIntent == null) {
            throw new IllegalStateException("PermissionArgs.setIntent was not called");
        }
        // A copy, so each request's extras stay off the registered intent.
        Intent intent = new Intent(screenIntent);
        intent.putExtra(KEY_PERMISSIONS, permissions);
        if (action != null) {
            intent.putExtra(KEY_ACTION, action);
        }
        return intent;
    }

    public static String[] getPermissions(Intent intent) {
        return intent.getStringArrayExtra(KEY_PERMISSIONS);
    }

    public static PermissionAction getAction(Intent intent) {
        return intent.getParcelableExtra(KEY_ACTION);
    }
}
