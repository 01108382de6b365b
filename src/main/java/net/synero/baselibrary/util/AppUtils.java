/*
 * Starts the system package installer on an APK at the given path. On Android 7 and later it
 * builds a content uri through the given FileProvider authority; earlier versions use a plain file
 * uri.
 */
package net.synero.baselibrary.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 应用安装工具类
 */
public class AppUtils {

    /**
     * From Android 7 on, the APK is handed to the installer through the FileProvider authority.
     */
    public static void installApp(Context context, String authority, String apkPath) {
        File file = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared by the app whose paths cover this
            // file, or getUriForFile throws IllegalArgumentException.
            uri = FileProvider.getUriForFile(context, authority, file);
            // Without this grant the installer could not read the content uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets the install screen start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
