/*
 * Downloads an update APK to a given file and shows its progress in one notification. It launches
 * the package installer once the file passes the MD5 and signature checks. A static AtomicBoolean
 * shared by all instances keeps a second startDownload from proceeding while one is active.
 * startDownload sets it, and the complete and error notifications clear it. A file already on disk
 * that passes the checks is installed without downloading; one that fails is deleted first. The
 * FileDownloader callbacks move the notification through its start, progress, finish and failure
 * states.
 */
package com.cynolio.upgrade;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.cynolio.R;
import com.cynolio.base.AppContextHolder;
import com.cynolio.common.inputfilter.FileUriUtil;
import com.cynolio.notification.ChannelType;
import com.cynolio.notification.NotificationChannelHelper;
import com.cynolio.download.DownloadListener2;
import com.cynolio.download.FileDownloader;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class UpgradeDownloader {
    /**
     * Every state uses this one id, so each notify replaces the previous notification.
     */
    public static final int NOTIFICATION_ID = 0x100;
    /**
     * Static, so the guard covers all instances, not just this one.
     */
    private static AtomicBoolean downloading = new AtomicBoolean(false);

    private Context context;
    private String url;
    private File apkFile;
    private String md5;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;

    public UpgradeDownloader(Context context, String url, File apkFile, String md5) {
        this.context = context;
        this.url = url;
        this.apkFile = apkFile;
        this.md5 = md5;
        initNotification();
    }

    private void initNotification() {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a notification needs a channel, which the helper ensures. Below O the
            // channel id passed to the builder is ignored.
            String channelId = NotificationChannelHelper.ensureChannel(ChannelType.DEFAULT);
            builder = new NotificationCompat.Builder(context, channelId);
        } else {
            builder = new NotificationCompat.Builder(context, "apk_download");
        }
    }

    public void startDownload() {
        // compareAndSet lets only one caller flip the flag from false to true; any other caller
        // returns at once.
        if (!downloading.compareAndSet(false, true)) {
            return;
        }
        // A valid existing file goes straight to completion, which also clears the flag.
        if (isDownloadedApkValid()) {
            showCompleteNotification();
            return;
        }

        final FileDownloader downloader = new FileDownloader(url, apkFile, new DownloadListener2() {

            @Override
            public void onProgress(long current, long total) {
                // Converts bytes to a percentage, for example 512 of 2048 gives 512*100/2048 = 25.
                // The multiply is done in long before dividing, so large files do not overflow.
                updateProgress((int) (current * 100 / total));
            }

            @Override
            public void onStart() {
                showStartNotification();
            }

            @Override
            public void onFinish() {
                if (isDownloadedApkValid()) {
                    showCompleteNotification();
                } else {
                    showErrorNotification();
                }
            }

            @Override
            public void onFailure2() {
                showErrorNotification();
            }
        });
        downloader.start();
    }

    private void updateProgress(int progress) {
        builder.setProgress(100, progress, false);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    private void showStartNotification() {
        downloading.set(true);

        builder.setContentTitle(context.getString(R.string.app_update))
                .setContentText(context.getString(R.string.upgrade_downloading))
                .setSmallIcon(android.R.drawable.stat_sys_download)
        ;
        // An indeterminate bar with max 100 is shown until the first onProgress switches it to a
        // determinate value.
        builder.setProgress(100, 0, true);

        Intent notificationIntent = new Intent();
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        builder.setContentIntent(contentIntent);

        notificationManager.notify(NOTIFICATION_ID, builder.build());

    }

    private void showCompleteNotification() {
        downloading.set(false);

        builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
        builder.setContentText(context.getString(R.string.upgrade_download_end));
        notificationManager.notify(NOTIFICATION_ID, builder.build());
        // The completion state is posted and then cancelled under the same id, so nothing is left
        // in the shade when the installer opens.
        notificationManager.cancel(NOTIFICATION_ID);
        installApk();
    }

    private void showErrorNotification() {
        downloading.set(false);
        builder.setSmallIcon(android.R.drawable.stat_sys_warning);
        builder.setContentText(context.getString(R.string.upgrade_error));
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * ACTION_VIEW with the APK MIME type hands the file to the system installer. NEW_TASK is
     * needed because the start goes through the application context rather than an Activity. The
     * read grant lets the installer open the Uri from FileUriUtil.
     */
    private void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = FileUriUtil.getUriForFile(apkFile);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");

        AppContextHolder.getAppContext().startActivity(intent);
    }

    /**
     * Returns true only when the file exists and both checks pass. An existing file that fails
     * either check is deleted so the next download starts from scratch. A null or missing file
     * gives false.
     */
    private boolean isDownloadedApkValid() {
        if (apkFile != null && apkFile.exists()) {
            if (UpgradeHelper.verifyMd5(md5, apkFile) && UpgradeHelper.verifySignature(context, apkFile)) {
                return true;
            } else {
                //md5或签名对不上则删除这个文件，重新下载
                apkFile.delete();
            }
        }
        return false;
    }
}
