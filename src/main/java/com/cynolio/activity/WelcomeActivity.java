/*
 * Entry screen that asks for write-external-storage permission and continues only if it is
 * granted. If permission is denied, the screen finishes. If it is granted, it clears push
 * notifications, shows a dialog chosen by the "EXTRA_CODE" extra, starts view-model observation
 * and checks the clipboard. When rebuilt from saved state, it relaunches itself in a fresh task
 * instead of building its layout. Because start reuses an existing instance, onNewIntent replaces
 * the intent and runs the permission flow again, so every later relaunch re-reads the extras.
 */
package com.cynolio.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.LiveData;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.cynolio.ClipboardMonitor;
import com.cynolio.R;
import com.cynolio.activity.vm.WelcomeActivityVM;
import com.cynolio.common.activity.ActivityTracker;
import com.cynolio.common.dialog.DialogUtils;
import com.cynolio.common.helper.ActivityHelper;
import com.cynolio.common.inputfilter.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends WelcomeActivityVM implements View.OnClickListener {

    /**
     * Ties the permission request to the result that observePermission delivers.
     */
    private static final int PERMISSION_REQUEST_CODE = 0x1234;

    /**
     * CLEAR_TOP plus SINGLE_TOP brings an existing instance forward and calls its onNewIntent
     * instead of creating a new one; the code is stored for showExitDialog.
     */
    public static void start(final Context context, int code) {
        Intent intent = new Intent();
        intent.setClass(context, WelcomeActivity.class);
        intent.putExtra("EXTRA_CODE", code);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private static Context getTopActivity() {
        return ActivityTracker.getInstance().getTopActivity();
    }

    /**
     * Launches from whichever activity the tracker reports on top, and does nothing when no
     * activity is tracked.
     */
    public static void startFromCurrent(int code) {
        Context context = getTopActivity();
        if (context == null) {
            return;
        }

        start(context, code);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Emptying the bundle before super means no saved view state is restored into this
        // instance.
        savedInstanceState.clear();
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 从保存的状态恢复时，在新任务中重新启动
        if (savedInstanceState != null) {
            // NEW_TASK with CLEAR_TASK replaces the whole task with a new instance; returning here
            // skips layout and permission setup for the restored one.
            Intent intent = new Intent(WelcomeActivity.this, WelcomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return;
        }
        setContentView(R.layout.activity_welcome);
        StatusBarUtil.setFullscreenLayout(this);
        ActivityHelper.attach(this);
        requestStoragePermission();
    }

    @Override
    public void onClick(View v) {
    }

    private void requestStoragePermission() {
        LiveData<Boolean> storageLauncher = observePermission
                (PERMISSION_REQUEST_CODE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With this activity as lifecycle owner, results stop arriving once it is destroyed.
        storageLauncher.observe(this, this::onPermissionResult);
    }

    private void onPermissionResult(Boolean granted) {
        // A null result is treated as a denial.
        if (granted == null || !granted) {
            finish();
            return;
        }

        enterMain();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would keep returning the first launch intent, and the new
        // code or push data would be ignored.
        setIntent(intent);
        requestStoragePermission();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void enterMain() {
        showExitDialog();
        observeViewModel();
        ClipboardMonitor.getInstance().checkClipboard(this);
    }

    // 被踢下线统一提示
    private void showExitDialog() {
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.clearNotifications();

        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        // When the extra is absent, the default of 200 matches neither branch, so no dialog is
        // shown; 4 selects kick_desc and 412 selects forbidden_desc.
        int code = intent.getIntExtra("EXTRA_CODE", 200);
        if (code == 4) {
            DialogUtils.alert(this, "", getString(R.string.kick_desc), R.string.i_know);
        } else if (code == 412) {
            DialogUtils.alert(this, "", getString(R.string.forbidden_desc), R.string.i_know);
        }
    }

    @Override
    protected void showMainFragment() {
        super.showMainFragment();
        // 处理push
        handlePushData();
    }

    private void handlePushData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        if (intent.hasExtra("data")) {
            String data = intent.getStringExtra("data");
            // An absent, null or empty "data" string returns without parsing; malformed JSON is
            // caught and printed rather than thrown.
            if (TextUtils.isEmpty(data)) {
                return;
            }
            try {
                JSONObject obj = new JSONObject(data);
                int type = obj.optInt("type");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
