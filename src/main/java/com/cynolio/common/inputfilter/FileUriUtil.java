/*
 * Builds a Uri for a file. Above Android M it uses FileProvider with the authority "<package
 * name>.provider"; on M and below it uses a plain file Uri. The single-argument overload supplies
 * the application context from AppContextHolder.
 */
package com.cynolio.common.inputfilter;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.cynolio.base.AppContextHolder;

import java.io.File;

public class FileUriUtil {


    public static Uri getUriForFile(File file) {
        Context context = AppContextHolder.getAppContext();
        return getUriForFile(context, file);
    }

    /**
     * 获取file的Uri
     *
     * @param context 上下文
     * @param file    当前文件
     * @return 文件的uri
     */
    public static Uri getUriForFile(Context context, File file) {
        Uri fileUri = null;
        // Strictly greater than M, so API 23 itself still gets a file Uri. FileProvider throws if
        // no provider with this authority is declared.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            String authority = context.getPackageName() + ".provider";
            fileUri = FileProvider.getUriForFile(context.getApplicationContext()
                    , authority, file);
        } else {
            fileUri = Uri.fromFile(file);
        }
        return fileUri;
    }
}
