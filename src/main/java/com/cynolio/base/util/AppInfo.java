/*
 * Asks the PackageManager for this app's PackageInfo through one helper that turns a missing
 * package into null, which the getters map to 0, null or an empty set. Signatures of the installed
 * app and of an APK file both pass through toSet, so the two sets compare with equals regardless
 * of order.
 */
package com.cynolio.base.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.cynolio.base.AppContextHolder;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Version and signatures of the installed app, and the signatures of an APK file.
 */
public final class AppInfo {

    private static PackageInfo info(Context context, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** 0 when the package is not found. */
    public static int getVersionCode(Context context) {
        PackageInfo info = info(context, 0);
        return info != null ? info.versionCode : 0;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = info(context, 0);
        return info != null ? info.versionName : null;
    }

    public static Set<Signature> getSignatures(Context context) {
        return toSet(info(context, PackageManager.GET_SIGNATURES));
    }

    /** Empty when the file is no readable APK. */
    public static Set<Signature> getApkSignatures(File apk) {
        // Uses the context that AppContextHolder.init stored, so it needs that call first, which
        // BaseApplication.onCreate makes.
        PackageManager pm = AppContextHolder.getAppContext().getPackageManager();
        return toSet(pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES));
    }

    /**
     * A null info or a null signature array gives an empty set; duplicate signatures collapse into
     * one.
     */
    private static Set<Signature> toSet(PackageInfo info) {
        Set<Signature> set = new HashSet<>();
        if (info != null && info.signatures != null) {
            set.addAll(Arrays.asList(info.signatures));
        }
        return set;
    }
}
