/*
 * Defines the callbacks for zip extraction and starts an UnZipMainThread, returning at once while
 * the callbacks arrive on that worker thread.
 */
package net.synero.filesquery.utils;

public class ZipProgressUtil {
    public interface ZipListener {
        void onStart();

        void onProgress(int progress);

        void onFinish();

        void onError();

    }

    /**
     * 在新线程中解压zip文件
     *
     * @param zipPath
     * @param targetDir
     * @param listener
     */
    public static void unzip(String zipPath, String targetDir, ZipListener listener) {
        new UnZipMainThread(zipPath, targetDir, listener).start();
    }


}
