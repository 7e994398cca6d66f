/*
 * Tracks external storage state and resolves the app's storage directories. init queries the state
 * and resolves each cached directory. It also registers a receiver that repeats the same work on
 * media mount, unmount, eject, removal, shared and scanner-finished broadcasts. The nested
 * directory classes re-check the shared state on every read, so a getter returns null once storage
 * is no longer writable, even with a cached path. AppFiles and DirUtils build paths under
 * AppPaths.dataDir without any storage check.
 */
package com.cynolio.common.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.cynolio.base.AppPaths;

import java.io.File;

public final class StorageUtils {
    /**
     * Starts as unavailable, so each external directory getter returns null until init has run.
     */
    private static StorageState state = StorageState.unavailable;

    /**
     * 初始化与SD相关的各个文件夹
     */
    public static void init(Context context, String subDir) {
        // The receiver is registered before the first scan, and each matching broadcast re-reads
        // the state and re-resolves every directory.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                initDirectories(context, subDir);
            }
        }, buildMediaFilter());
        initDirectories(context, subDir);
    }

    private static void initDirectories(Context context, String subDir) {
        state = queryState();
        LogDir.init(context);
        AudioDir.init(context);
        ThumbDir.init(context);
        ApkDir.init(context);
        // PictureDir only stores the sub-directory name here; its public paths are resolved on
        // each call.
        PictureDir.setSubDir(subDir);
        MovieDir.init(context);
        VideoDir.init(context);
    }

    private static String getAppDirName(Context context) {
        return AppPaths.dataDir;
    }


    /**
     * Any state other than unavailable is enough here, including read-only. The first non-null
     * entry from getExternalFilesDirs is used, and null is returned when there is none.
     */
    private static String getExternalDir(Context context, String dirName) {
        if (!checkAccess(false)) {
            return null;
        }
        File[] files = ContextCompat.getExternalFilesDirs(context, dirName);
        if (null != files) {
            for (File file : files) {
                if (null != file) {
                    return file.getAbsolutePath();
                }
            }
        }
        return null;
    }

    private static String getPublicDir(boolean needWritable, String dirName) {
        // The public directory is created only when write access is requested. A path is returned
        // only if the directory exists afterwards, so a read-only request for a missing directory
        // gives null.
        if (!checkAccess(needWritable)) {
            return null;
        }
        File file = Environment.getExternalStoragePublicDirectory(dirName);
        if (null == file) {
            return null;
        }
        if (!file.exists() && needWritable) {
            file.mkdirs();
        }
        return file.exists() ? file.getAbsolutePath() : null;
    }

    private static boolean checkAccess(boolean needWritable) {
        // Write access needs a mounted volume; read access also accepts a read-only mount.
        return needWritable ? (state == StorageState.writable) : (state != StorageState.unavailable);
    }

    private static StorageState queryState() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts as writable and MEDIA_MOUNTED_READ_ONLY as readable; every
        // other state, such as removed or shared, is unavailable.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            //mounted
            return StorageState.writable;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            //mounted_ro
            return StorageState.readable;
        } else {
            return StorageState.unavailable;
        }
    }

    private static IntentFilter buildMediaFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_SHARED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        // Media broadcasts carry a file: data uri, so without this scheme the filter would match
        // none of them.
        filter.addDataScheme("file");
        return filter;
    }

    /**
     * 构建缓存文件的路径，按hash的前四位分两级目录
     * eg : hash = "abcddasdns23...efg"
     * 最终生成的路径为 ： baseDir/ab/cd/abcddasdns23...efg
     *
     * @param baseDir 存储路径根目录
     * @param format  未使用
     */
    public static String buildPath(String baseDir, String hash, String format) {
        // Keys need at least five characters: hash "0123456789" gives baseDir/01/23/0123456789.
        // Null, empty or four-character keys throw IllegalArgumentException.
        if (TextUtils.isEmpty(hash) || hash.length() <= 4) {
            throw new IllegalArgumentException("Key Length must bigger than 4");
        }
        return String.format("%s/%s/%s/%s",
                baseDir, hash.substring(0, 2), hash.substring(2, 4), hash);
    }

    /**
     * 外部存储的状态
     */
    private enum StorageState {
        unavailable, readable, writable,
    }

    /**
     * 位于内部存储的文件路径
     */
    public static final class AppFiles {
        /**
         * Only builds the path; the file is neither created nor checked.
         */
        public static String getFilePath(Context context, String fileName) {
            return new File(getAppDirName(context), fileName).getAbsolutePath();
        }
    }

    /**
     * 视频文件存储目录
     */
    public static final class VideoDir {
        private static final String DIR_NAME = "video";
        private static String dir;

        private static void init(Context context) {
            dir = getExternalDir(context, DIR_NAME);
        }

        public static String getDir() {
            // Null when init resolved no directory or when storage is not writable at the moment
            // of the call.
            return dir != null && checkAccess(true) ? dir : null;
        }
    }

    /**
     * 图片文件存储目录
     */
    public static final class PictureDir {
        private static String subDir;

        public static void setSubDir(String subDir) {
            PictureDir.subDir = subDir;
        }

        public static String getPictureDir() {
            return getPublicDir(false, Environment.DIRECTORY_PICTURES);
        }

        /**
         * 用于保存图片
         */
        public static String getWritablePictureDir() {
            return getPublicDir(true, Environment.DIRECTORY_PICTURES);
        }

        /**
         * Creates the stored sub-directory under the writable public Pictures directory if needed.
         * It returns "" rather than null when no writable Pictures directory is available.
         */
        public static String getPictureSubDir() {
            String dir = getWritablePictureDir();
            if (TextUtils.isEmpty(dir)) {
                return "";
            }
            File subFile = new File(dir, subDir);
            if (!subFile.exists()) {
                subFile.mkdirs();
            }
            return subFile.getAbsolutePath();
        }


        public static String getPictureDirFromContext(Context context) {
            // Unlike the two methods above, this resolves the app-specific Pictures directory and
            // needs only readable storage.
            return getExternalDir(context, Environment.DIRECTORY_PICTURES);
        }
    }

    /**
     * 缓存缩略图文件存储目录
     */
    public static final class ThumbDir {
        private static final String DIR_NAME = "thumb";
        private static String dir;

        private static void init(Context context) {
            dir = getExternalDir(context, DIR_NAME);
        }

        public static String getDir() {
            return dir != null && checkAccess(true) ? dir : null;
        }
    }

    /**
     * 文件夹工具类
     */
    public static final class DirUtils {

        public static String getDirPath(Context context, String dirName) {
            return new File(getAppDirName(context), dirName).getAbsolutePath();
        }

        public static String getFilePath(Context context, String dirName, String fileName) {
            // ensureDir creates the directory if missing and gives null when it still does not
            // exist, for example when mkdirs fails; that null is passed on here.
            String dir = ensureDir(context, dirName);
            return TextUtils.isEmpty(dir) ? null : new File(dir, fileName).getAbsolutePath();
        }

        private static String ensureDir(Context context, String dirName) {
            File file = new File(getAppDirName(context), dirName);
            if (!file.exists()) {
                file.mkdirs();
            }
            return file.exists() ? file.getAbsolutePath() : null;
        }
    }

    /**
     * 日志文件存储目录
     */
    public static final class LogDir {
        private static final String DIR_NAME = "log";
        private static String dir;

        private static void init(Context context) {
            dir = getExternalDir(context, DIR_NAME);
        }

        /**
         * Every public getter in this class asks for write access, so a read-only mount hides the
         * log directory.
         */
        private static String getDir(boolean needWritable) {
            return dir != null && checkAccess(needWritable) ? dir : null;
        }

        public static String getDir() {
            return dir != null && checkAccess(true) ? dir : null;
        }

        public static String getWritableDir() {
            return getDir(true);
        }

        public static String getLogDir() {
            return getDir(true);
        }

        public static String getCrashLogDir() {
            return getDir(true);
        }
    }

    /**
     * 音频文件存储目录
     */
    public static final class AudioDir {
        private static final String DIR_NAME = "audio";
        private static String dir;

        private static void init(Context context) {
            dir = getExternalDir(context, DIR_NAME);
        }

        private static String getDir(boolean needWritable) {
            return dir != null && checkAccess(needWritable) ? dir : null;
        }

        public static String getDir() {
            return dir != null && checkAccess(true) ? dir : null;
        }
    }

    /**
     * APK 文件存储目录
     */
    public static final class ApkDir {
        private static final String DIR_NAME = "apk";
        private static String dir;

        private static void init(Context context) {
            dir = getExternalDir(context, DIR_NAME);
        }

        private static String getDir(boolean needWritable) {
            // Null when init resolved no directory or the current state fails the requested access
            // level.
            return dir != null && checkAccess(needWritable) ? dir : null;
        }

        public static String getDir() {
            return getDir(true);
        }
    }


    /**
     * 影片文件存储目录
     */
    public static final class MovieDir {
        private static final String DIR_NAME = "movie";
        private static String dir;

        private static void init(Context context) {
            dir = getExternalDir(context, DIR_NAME);
        }

        private static String getDir(boolean needWritable) {
            return dir != null && checkAccess(needWritable) ? dir : null;
        }

        public static String getDir() {
            // Asks for write access, so read-only storage gives null.
            return getDir(true);
        }
    }
}
