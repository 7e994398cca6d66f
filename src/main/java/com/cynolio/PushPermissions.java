/*
 * Groups permission name strings used for push message delivery as constants in one nested holder
 * class.
 */
package com.cynolio;

public final class PushPermissions {
    public static final class Permission {
             public static final String MIPUSH_RECEIVE_PERMISSION = "com.cynolio.permission.MIPUSH_RECEIVE";
             public static final String C2D_MESSAGE_PERMISSION = "com.cynolio.permission.C2D_MESSAGE";
             public static final String MESSAGE_PERMISSION = "com.cynolio.push.permission.MESSAGE";
    }
}
