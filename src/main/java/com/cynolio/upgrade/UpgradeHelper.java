/*
 * Static helpers for the upgrade flow. Two entry points forward to the UpgradeManager singleton.
 * The others check a downloaded APK before installing it: its MD5 must match an expected hex
 * string, and it must share at least one signature with the running app. computeMd5 streams the
 * file through MessageDigest, and toHex renders the digest as uppercase hex.
 */
package com.cynolio.upgrade;

import android.content.Context;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.cynolio.base.util.AppInfo;
import com.cynolio.base.util.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Set;

public class UpgradeHelper {
    public static final String TAG = "UpgradeHelper";

    /**
     * 6*60*60*1000 = 21,600,000 ms, which still fits in int arithmetic before widening to long.
     */
    public static final long CHECK_INTERVAL = 6 * 60 * 60 * 1000;  // 6小时检查一次

    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'A', 'B', 'C', 'D', 'E', 'F'
    };


    public static void checkUpgrade(Context context) {
        UpgradeManager.getInstance().checkUpgrade(context);
    }

    public static void checkUpgradeManually(Context context){
        UpgradeManager.getInstance().checkUpgradeManually(context);
    }

    /**
     * Returns "" when the resource path is empty, differs from the code path, or names no file.
     * Otherwise it returns the digest of the installed APK, which computeMd5 may give as null on a
     * read error.
     */
    public static String computeInstalledApkMd5(Context context) {
        String apkPath = context.getPackageResourcePath();
        String codePath = context.getPackageCodePath();
        if (TextUtils.isEmpty(apkPath) || !apkPath.equals(codePath)) {
            return "";
        }

        File apkFile = new File(apkPath);
        String md5 = "";
        if (apkFile.exists()) {
            md5 = UpgradeHelper.computeMd5(apkFile);
        }
        return md5;
    }

    public static boolean verifyMd5(String md5, File apkFile) {
        // The comparison ignores case because toHex emits uppercase. An empty expected value or a
        // missing file gives false, and a null digest makes equalsIgnoreCase return false.
        boolean result = !TextUtils.isEmpty(md5)
                && apkFile != null
                && apkFile.exists()
                && md5.equalsIgnoreCase(computeMd5(apkFile));
        if (!result) {
            Logger.warn(TAG, "check md5 -> false");
        }
        return result;
    }

    /**
     * Reads in 1024-byte chunks until read returns -1. Any exception, such as an unreadable file,
     * is logged and yields null.
     */
    private static String computeMd5(File apkFile) {
        String md5 = null;
        byte[] digestBuffer = new byte[1024];
        int readCount;

        try {
            InputStream in = new BufferedInputStream(new FileInputStream(apkFile));
            MessageDigest digestInstance = MessageDigest.getInstance("MD5");
            while ((readCount = in.read(digestBuffer)) > 0) {
                digestInstance.update(digestBuffer, 0, readCount);
            }
            in.close();

            byte[] buffer = digestInstance.digest();
            md5 = toHex(buffer);

        } catch (Exception e) {
            Logger.warn(TAG, "md5sum error :" + e.getMessage());
        }

        return md5;
    }

    private static String toHex(byte[] buffer) {
        // Each byte becomes two characters, high nibble first: 0x3A gives "3A". A 16-byte MD5
        // digest becomes 32 characters.
        StringBuilder builder = new StringBuilder(buffer.length * 2);
        for (int i = 0; i < buffer.length; i++) {
            builder.append(HEX_DIGITS[(buffer[i] & 0xf0) >>> 4]);
            builder.append(HEX_DIGITS[buffer[i] & 0xf]);
        }
        return builder.toString();
    }

    /**
     * True when any signature of the APK equals any signature of this app. A null file, or no
     * overlap, gives false and logs a warning.
     */
    public static boolean verifySignature(Context context, File apkPath) {
        boolean result = false;
        if (apkPath != null) {
            Set<Signature> apkSignatures = AppInfo.getApkSignatures(apkPath);
            Set<Signature> localSignatures = AppInfo.getSignatures(context);

            for (Signature apkSignature : apkSignatures) {
                boolean match = false;
                for (Signature localSignature : localSignatures) {
                    if (apkSignature.equals(localSignature)) {
                        match = true;
                        break;
                    }
                }

                if (match) {
                    result = true;
                    break;
                }
            }
        }

        if (!result) {
            Logger.warn(TAG, "check signature -> false");
        }
        return result;
    }

}
