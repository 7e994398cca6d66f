/*
 * Runs a blank activity that asks for a list of runtime permissions one at a time and reports the
 * outcome. The permissions and a PermissionAction come from the launching Intent. A State object
 * holds one result slot per permission plus the index of the next one to ask, and it is saved and
 * restored when the activity is recreated. Each system answer is passed to PermissionManager and
 * recorded. It then either leads to the next request or, on a denial, marks the rest denied and
 * finishes, and the activity result is RESULT_OK only when every slot is granted.
 */
package com.cynolio.common.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.cynolio.base.permission.PermissionAction;
import com.cynolio.base.permission.PermissionArgs;
import com.cynolio.base.permission.PermissionHandlerRegistry;
import com.cynolio.base.permission.PermissionManager;
import com.cynolio.common.R;

@TargetApi(Build.VERSION_CODES.M)
public class PermissionUI extends AppCompatActivity {

    /**
     * Single request code; answers that carry any other code are ignored in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE = 1;
    private static final String STATE_KEY = "KEY_STATE";

    private String[] permissions;
    private boolean showRationale;
    private boolean finishOnDeny;
    private PermissionAction action;

    private State state;

    private void readArguments(Intent intent) {
        permissions = PermissionArgs.getPermissions(intent);
        action = PermissionArgs.getAction(intent);
        // Both flags are fixed to true here rather than read from the Intent, so every denial ends
        // the flow.
        showRationale = true;
        finishOnDeny = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_blank);
        readArguments(getIntent());
        // With nothing to ask, the activity cancels at once and the action is never called.
        if (permissions == null || permissions.length == 0) {
            setResult(Activity.RESULT_CANCELED, PermissionManager.createResultIntent((Intent) null));
            finish();
            return;
        }
        // State must exist before requestNext, which reads its index; after recreation the
        // restored index resumes the flow where it stopped instead of starting over.
        restoreState(savedInstanceState);
        requestNext(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // Empty arrays are ignored: nothing is recorded and no further request is made.
        if (permissions.length == 0) {
            return;
        }
        PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
        // Only the first entry is read because requestNext asks for exactly one permission per
        // request.
        onPermissionResult(permissions[0], grantResults[0]);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Yields null when nothing was saved under STATE_KEY; the fallback below then starts
            // fresh at index 0.
            state = savedInstanceState.getParcelable(STATE_KEY);
        }
        if (state == null) {
            state = new State(permissions);
        }
    }

    private void saveState(Bundle outState) {
        if (outState != null) {
            outState.putParcelable(STATE_KEY, state);
        }
    }

    /**
     * Only a call with false finishes the activity once every permission has an entry; onCreate
     * also passes false so a restored complete state finishes.
     */
    private void requestNext(boolean permissionResult) {
        if (state.isComplete()) {
            if (!permissionResult) {
                finishWithResult();
            }
            return;
        }
        // Request next
        String permission = permissions[state.getIndex()];
        // The index is not advanced here; recordResult advances it when the answer arrives, so a
        // recreation before answering asks for the same permission again.
        requestPermissions(new String[]{permission}, REQUEST_CODE);
    }

    private void onPermissionResult(String permission, int result) {
        // Recording comes first, so the index already points past this permission before any
        // follow-up call.
        state.recordResult(result);
        if (result == PackageManager.PERMISSION_DENIED) {
            // In this branch, finishing waits until the rationale handler calls onComplete; with
            // no registered handler the denial is processed at once.
            if (showRationale && !shouldShowRequestPermissionRationale(permission)) {
                // Denied and the system will no longer show the request dialog
                PermissionHandlerRegistry.PermissionRationaleHandler handler =
                        PermissionHandlerRegistry.getRationaleHandler();
                if (handler != null) {
                    handler.handle(this, permission, new PermissionHandlerRegistry.PermissionResultCallback() {
                        @Override
                        public void onComplete(String permission) {
                            onDenied();
                        }
                    });
                } else {
                    onDenied();
                }
            } else {
                onDenied();
            }
        } else {
            // Any result other than DENIED moves on; after the last permission requestNext finds
            // the state complete and finishes.
            requestNext(false);
        }
    }

    private void onDenied() {
        if (finishOnDeny) {
            // Example: with permissions A, B, C, where A is granted and B denied, the results
            // become GRANTED, DENIED, DENIED and the index reaches 3.
            state.fillRemaining(PackageManager.PERMISSION_DENIED);
            finishWithResult();
        } else {
            requestNext(false);
        }
    }

    private void finishWithResult() {
        // For GRANTED, DENIED, DENIED this is false, so the activity returns RESULT_CANCELED.
        boolean allGranted = state.allGranted();
        if (action != null) {
            // The action gets the state's own result array, one entry per permission in request
            // order.
            action.onResult(this, permissions, state.grantResults);
        }
        setResult(allGranted ? Activity.RESULT_OK : Activity.RESULT_CANCELED, PermissionManager.createResultIntent((Intent) null));
        finish();
    }

    /**
     * grantResults has one slot per permission, and index is the next slot to fill, running from 0
     * up to the array length.
     */
    public static final class State implements Parcelable {

        private int index;
        private int[] grantResults;

        public State(String[] permissions) {
            this.grantResults = new int[permissions.length];
        }

        public State(Parcel in) {
            // The read order must match writeToParcel: the array first, then the index.
            this.grantResults = in.createIntArray();
            this.index = in.readInt();
        }

        public boolean isComplete() {
            // True once every slot is filled, and at once for an empty array.
            return index >= grantResults.length;
        }

        public int getIndex() {
            return index;
        }

        public void recordResult(int result) {
            // Precondition: the state is not complete; otherwise the write goes past the array end
            // and throws.
            grantResults[index++] = result;
        }

        public void fillRemaining(int fillValue) {
            while (index < grantResults.length) {
                recordResult(fillValue);
            }
        }

        public boolean allGranted() {
            // Any value other than PERMISSION_GRANTED makes the result false.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeIntArray(this.grantResults);
            dest.writeInt(this.index);
        }

        public static final Creator<State> CREATOR = new Creator<State>() {
            @Override
            public State createFromParcel(Parcel parcel) {
                return new State(parcel);
            }

            @Override
            public State[] newArray(int i) {
                return new State[i];
            }
        };

    }

}
