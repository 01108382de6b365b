/*
 * Returns the app's external cache or files directory. Each method falls back to the internal
 * directory when the external one is null, for example when external storage is not available.
 */
package net.synero.baselibrary.util;

import android.content.Context;

import java.io.File;

/**
 * 应用存储目录，外部存储不可用时退回内部存储
 */
public class StorageUtils {

    /**
     * 缓存目录（下载的安装包放在这里，见res/xml/file_paths.xml）
     */
    public static File getCacheDirectory(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    /**
     * 应用文件存储根目录
     */
    public static File getStorageDirectory(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }
}
