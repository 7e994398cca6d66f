package com.cynolio.base.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * Runtime permissions for one activity or fragment: a request answers through a LiveData that
 * turns true when every permission asked is held, false when one is denied. Missing permissions
 * are asked on the permission screen, started for a result under the request code; the host hands
 * its activity results to onActivityResult / onResult.
 */
public class PermissionHelper {

    private final Activity activity;
    private final Fragment fragment;
    private final SparseArray<MutableLiveData<Boolean>> pending = new SparseArray<>();

    public PermissionHelper(Activity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public PermissionHelper(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    public LiveData<Boolean> request(int requestCode, String... permissions) {
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        pending.put(requestCode, result);
        Context context = activity != null ? activity : fragment.requireContext();
        if (PermissionManager.getInstance().hasPermissions(context, permissions)) {
            onResult(requestCode, true);
            return result;
        }
        Intent intent = PermissionArgs.createIntent(permissions, null);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
        return result;
    }

    public LiveData<Boolean> observe(int requestCode, String permission) {
        return request(requestCode, permission);
    }

    /** Results of other requests are left alone. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (pending.get(requestCode) != null) {
            onResult(requestCode, resultCode == Activity.RESULT_OK);
        }
    }

    public void onResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    protected void onResult(int requestCode, boolean granted) {
        MutableLiveData<Boolean> result = pending.get(requestCode);
        pending.remove(requestCode);
        if (result != null) {
            result.setValue(granted);
        }
        onPermissionResult(requestCode, granted);
    }

    protected void onPermissionResult(int requestCode, boolean granted) {
    }
}
