package com.cynolio.base.permission;

import android.content.Context;
import android.os.Parcelable;

/**
 * What runs when the permission screen has its results: one grant result per permission asked.
 * Parcelable, because it travels to the permission screen in its intent.
 */
public interface PermissionAction extends Parcelable {

    void onPermissionResult(Context context, String[] permissions, int[] grantResults);

    default void onResult(Context context, String[] permissions, int[] grantResults) {
        onPermissionResult(context, permissions, grantResults);
    }
}
