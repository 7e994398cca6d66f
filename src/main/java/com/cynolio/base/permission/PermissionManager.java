package com.cynolio.base.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Parcel;

import androidx.core.content.ContextCompat;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Checks runtime permissions and asks for missing ones through the app's permission screen
 * (PermissionArgs), which reports each system answer back here.
 */
public final class PermissionManager {

    public static final String EXTRA_PERMISSIONS = "permission.result.permissions";
    public static final String EXTRA_GRANT_RESULTS = "permission.result.grants";

    private static final PermissionManager INSTANCE = new PermissionManager();

    /** The answers of the permission screen's current run, in the order asked. */
    private final Map<String, Integer> answers = new LinkedHashMap<>();

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    public boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) return false;
        }
        return true;
    }

    /**
     * True when the permission is held already. Otherwise opens the permission screen, whose
     * results go to action, and returns false.
     */
    public boolean requestPermission(Context context, String permission, PermissionAction action) {
        if (hasPermission(context, permission)) {
            return true;
        }
        start(context, PermissionArgs.createIntent(new String[]{permission}, action));
        return false;
    }

    /**
     * Starts intent at once when the permission is held, else once it has been granted.
     */
    public void requestPermission(Context context, Intent intent, String permission) {
        if (requestPermission(context, permission, new StartAction(intent))) {
            context.startActivity(intent);
        }
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** One system answer of the permission screen. */
    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        synchronized (answers) {
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                answers.put(permissions[i], grantResults[i]);
            }
        }
    }

    /**
     * The result of the permission screen: data (or a new intent) with the answers gathered since
     * the last result, which are then dropped.
     */
    public static Intent createResultIntent(Intent data) {
        Intent result = data != null ? data : new Intent();
        Map<String, Integer> answers = INSTANCE.answers;
        synchronized (answers) {
            String[] permissions = answers.keySet().toArray(new String[0]);
            int[] grants = new int[permissions.length];
            for (int i = 0; i < grants.length; i++) {
                grants[i] = answers.get(permissions[i]);
            }
            answers.clear();
            result.putExtra(EXTRA_PERMISSIONS, permissions);
            result.putExtra(EXTRA_GRANT_RESULTS, grants);
        }
        return result;
    }

    /** Starts an activity once every permission asked has been granted. */
    static final class StartAction implements PermissionAction {
        final Intent intent;

        StartAction(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void onPermissionResult(Context context, String[] permissions, int[] grantResults) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) return;
            }
            context.startActivity(intent);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(intent, flags);
        }

        public static final Creator<StartAction> CREATOR = new Creator<StartAction>() {
            @Override
            public StartAction createFromParcel(Parcel in) {
                return new StartAction(in.readParcelable(Intent.class.getClassLoader()));
            }

            @Override
            public StartAction[] newArray(int size) {
                return new StartAction[size];
            }
        };
    }
}
