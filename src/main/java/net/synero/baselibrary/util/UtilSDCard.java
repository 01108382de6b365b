/*
 * Reports on the primary external storage: its free space in bytes, and whether its current state
 * is mounted.
 */
package net.synero.baselibrary.util;

import android.os.Environment;
import android.os.StatFs;

public class UtilSDCard {

    public static long getSdCardAvailableSize() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();
        // The free block count times the block size, computed in long; for example, 1000 blocks of
        // 4096 bytes gives 4096000.
        return availableBlocks * blockSize;
    }

    public static boolean isSdCardMounted() {
        // The result is true only when the state string equals "mounted".
        return !Environment.getExternalStorageState().equals("checking") && !Environment.getExternalStorageState().equals("nofs") && !Environment.getExternalStorageState().equals("removed") && !Environment.getExternalStorageState().equals("unmounted") && !Environment.getExternalStorageState().equals("shared") && Environment.getExternalStorageState().equals("mounted");
    }
}
