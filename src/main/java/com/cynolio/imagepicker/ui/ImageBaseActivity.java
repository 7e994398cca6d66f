/*
 * Base for the picker's activities: it adds permission and toast helpers and requires subclasses
 * to release resources on pause and destroy.
 */
package com.cynolio.imagepicker.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.cynolio.common.activity.BaseActivity;

public abstract class ImageBaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public boolean checkPermission(@NonNull String permission) {
        // True only when the permission is granted right now; nothing here asks the user for it.
        return ActivityCompat.checkSelfPermission(this, permission)
                == PackageManager.PERMISSION_GRANTED;
    }


    public void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Called after super.onPause, so the subclass cleans up once the base activity has paused.
        releaseOnPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy.
        releaseOnDestroy();
    }

    protected void requestNoTitle() {
        // Android only accepts a window feature request before setContentView, so subclasses must
        // call this first in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public abstract void releaseOnPause();

    public abstract void releaseOnDestroy();

}
