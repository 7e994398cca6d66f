/*
 * Runs the app update check. It asks the server for version info through SettingsViewModel and
 * compares the returned version code with the installed one. When an update is offered it shows an
 * UpgradeDialog whose upgrade button starts an UpgradeDownloader. checkUpgrade queries only after
 * CHECK_INTERVAL has passed since the last recorded check. checkUpgradeManually always queries,
 * and also reports "already latest" or a network error as a toast. Both entry points take the
 * context and view model from a BaseActivity, and the later steps read those fields plus
 * manualCheck, which records the kind of the latest request.
 */
package com.cynolio.upgrade;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cynolio.R;
import com.cynolio.base.AppContextHolder;
import com.cynolio.base.util.AppInfo;
import com.cynolio.base.util.DeviceUtils;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.common.activity.BaseActivity;
import com.cynolio.common.dialog.DialogMaker;
import com.cynolio.common.storage.StorageUtils;
import com.cynolio.service.net.request.ProfileQuery;
import com.cynolio.service.update.core.BaseUpdate;
import com.cynolio.service.response.Result;
import com.cynolio.service.viewmodel.SettingsViewModel;

import java.io.File;

/**
 * Lazily created singleton without locking. It holds the Activity from the most recent check as
 * its context until that Activity is destroyed.
 */
public class UpgradeManager {

    private static UpgradeManager instance;
    private Context context;
    private SettingsViewModel viewModel;
    private boolean manualCheck;
    private String apkPath;

    public static UpgradeManager getInstance() {
        if (instance == null) {
            instance = new UpgradeManager();
        }
        return instance;
    }

    private UpgradeManager() {
    }

    /**
     * Registers a lifecycle callback that unregisters itself when this activity is destroyed. It
     * clears context only if the field still points to that activity, so an activity held by a
     * later check is kept. Each call registers its own callback.
     */
    private void holdContext(Activity activity) {
        context = activity;
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) { }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == activity) {
                    a.getApplication().unregisterActivityLifecycleCallbacks(this);
                    if (context == activity) {
                        context = null;
                    }
                }
            }
        });
    }

    public void checkUpgrade(Context context) {
        // Non-Activity contexts are ignored. The cast below requires the Activity to be a
        // BaseActivity, or it throws ClassCastException.
        if (!(context instanceof Activity)) {
            return;
        }
        holdContext((Activity) context);
        BaseActivity baseActivity = (BaseActivity) context;
        viewModel = baseActivity.getViewModel(SettingsViewModel.class);

        // For example, with the last check 5 h ago the elapsed 18,000,000 ms is not above
        // 21,600,000, so nothing is sent. After 7 h a query goes out.
        if (System.currentTimeMillis() - viewModel.getLastCheckUpgradeTime() > UpgradeHelper.CHECK_INTERVAL) {
            requestUpgradeInfo(baseActivity, false);
        }
    }

    public void checkUpgradeManually(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        holdContext((Activity) context);
        BaseActivity baseActivity = (BaseActivity) context;
        viewModel = baseActivity.getViewModel(SettingsViewModel.class);
        requestUpgradeInfo(baseActivity, true);
    }

    public void requestUpgradeInfo(BaseActivity base, boolean manualCheck) {
        this.manualCheck = manualCheck;
        // The activity is the lifecycle owner, so handleResource receives results only while the
        // activity is active.
        viewModel.queryByRequest(buildVersionRequest())
                .observe(base, this::handleResource);
    }

    private void handleResource(Result<BaseUpdate> baseUpdateResult) {
        // The check time is recorded on success and failure alike, so a failed automatic check
        // also waits a full interval.
        viewModel.recordUpgradeCheck();
        if (baseUpdateResult.isSuccess() && baseUpdateResult.getData() != null) {
            BaseUpdate baseUpdate = baseUpdateResult.getData();
            handleVersionInfo(baseUpdate);
        } else {
            onRequestFailed();
        }
    }

    private ProfileQuery buildVersionRequest() {
        ProfileQuery request = new ProfileQuery();
        request.setSdkVersion(Build.VERSION.SDK_INT);
        request.setVersionCode(AppInfo.getVersionCode(AppContextHolder.getAppContext()));
        request.setDeviceInfo(DeviceUtils.getDeviceInfo(AppContextHolder.getAppContext()));

        int channel = 2;
        request.setChannel(channel);
        return request;
    }

    public void handleVersionInfo(BaseUpdate baseUpdate) {
        // An update is offered only when the server's code is higher and a download URL is
        // present. Installed 41 against server 42 with a URL shows the dialog. 42 against 42 shows
        // nothing, except the toast on a manual check.
        boolean shouldUpdate = AppInfo.getVersionCode(context) < baseUpdate.getVersionCode();
        if (shouldUpdate) {
            shouldUpdate = !TextUtils.isEmpty(baseUpdate.getDownloadUrl());
        }

        boolean shouldForceUpdate = AppInfo.getVersionCode(context) < baseUpdate.getVersionCode();
        if (shouldUpdate) {
            String title = baseUpdate.getTitle();
            String content = baseUpdate.getContent();
            int versionCode = baseUpdate.getVersionCode();
            String downloadUrl = baseUpdate.getDownloadUrl();
            String md5 = baseUpdate.getMd5();
            showUpgradeDialog(shouldForceUpdate, title, content, versionCode, downloadUrl, md5);
        } else if (manualCheck) {
            ToastUtils.show(context, R.string.upgrade_check_info_already_latest);
        }
    }

    public void showUpgradeDialog(boolean forceUpgrade, String title, String content, int verCode, String baseUrl, String md5) {
        // No dialog is shown while the held activity is finishing.
        if (((BaseActivity) context).isFinishing()) {
            return;
        }
        // Only a confirm action is given. Cancel passes null, so that button just dismisses.
        UpgradeDialog.showDialog(context, forceUpgrade,
                manualCheck, title, content, view -> onUpgradeClicked(baseUrl, verCode, md5, view), null
        );
    }

    private void onUpgradeClicked(String apkBaseUrl, int versionCode, String apkMd5, View view) {
        downloadApk(apkBaseUrl, versionCode, apkMd5);
    }

    public void downloadApk(String apkBaseUrl, int versionCode, String apkMd5) {
        // The file is named after the version code, such as 42.apk in the APK directory. A file
        // left by an earlier attempt is reused if it passes UpgradeDownloader's checks.
        String apkName = versionCode + ".apk";
        File apkFile = new File(StorageUtils.ApkDir.getDir(), apkName);
        apkPath = apkFile.getAbsolutePath();

        if (TextUtils.isEmpty(apkPath)) {
            ToastUtils.show(context, context.getString(R.string.storage_not_enough));
            return;
        }

        ToastUtils.show(context, context.getString(R.string.upgrade_downloading2));
        UpgradeDownloader downloader = new UpgradeDownloader(context, apkBaseUrl, apkFile, apkMd5);
        downloader.startDownload();
    }

    private void onRequestFailed() {
        // Dismisses any loading indicator. The failure toast appears only for manual checks.
        DialogMaker.dismissLoading();
        if (manualCheck) {
            ToastUtils.show(context, context.getString(R.string.network_is_not_available));
        }
    }
}
