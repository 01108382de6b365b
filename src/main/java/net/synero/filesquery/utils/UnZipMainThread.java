/*
 * Extracts a zip archive into a target directory on a worker thread and reports start, percentage
 * progress, finish or error to a ZipListener. run first sums the uncompressed sizes of all entries
 * through getZipTotalSize. It then streams the archive entry by entry, creating directories and
 * writing files under targetDir. Every output path passes through resolveEntry, and progress goes
 * through notifyProgress, whose lastProgress field keeps the reported percentage rising. When
 * started with start(), the listener callbacks arrive on this thread rather than the caller's.
 */
package net.synero.filesquery.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class UnZipMainThread extends Thread {
    String zipPath;
    String targetDir;
    ZipProgressUtil.ZipListener listener;

    public UnZipMainThread(String zipPath, String targetDir, ZipProgressUtil.ZipListener listener) {
        this.zipPath = zipPath;
        this.targetDir = targetDir;
        this.listener = listener;
    }

    /**
     * Last percentage sent to the listener; it starts at 0, so 0% itself is never reported.
     */
    int lastProgress = 0;

    @Override
    public void run() {
        super.run();

        try {
            listener.onStart();
            long total = getZipTotalSize(zipPath);


            Log.e("UnZipMainThread", "tctce: ====文件的大小==" + total);
            long counter = 0;
            ZipEntry entry;
            FileInputStream fis = new FileInputStream(zipPath);
            ZipInputStream zipInputStream = new ZipInputStream(fis);
            while ((entry = zipInputStream.getNextEntry()) != null) {
                String name = entry.getName();
                // Directory entry names end in a separator, which is cut off before mkdirs, so
                // docs/ becomes docs.
                if (entry.isDirectory()) {
                    // 文件夹是要解压到目标目录中的，这个name获得的是entry的名字，去掉结尾的分隔符后创建目录
                    name = name.substring(0, name.length() - 1);
                    File folder = resolveEntry(name);
                    folder.mkdirs();
                } else { // 如果不是文件夹那就是文件了，文件要创建好文件夹解压出来
                    File file = resolveEntry(name);
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                    FileOutputStream fos = new FileOutputStream(file);

                    int len;
                    byte[] buf = new byte[1024];
                    while ((len = zipInputStream.read(buf)) != -1) {
                        counter += len;
                        // Progress is cumulative bytes written against the summed entry sizes:
                        // 1024 of 2000 bytes gives 51.
                        int progress = (int) (counter * 100 / total);
                        notifyProgress(progress, listener);
                        fos.write(buf, 0, len);
                        fos.flush();
                    }
                    fos.close();
                }
            }
            listener.onFinish();
            zipInputStream.close();
        } catch (Exception e) {
            // Any failure, including an entry rejected by resolveEntry, ends extraction and is
            // reported only through onError.
            listener.onError();
        }
    }

    /**
     * Rejects entry names whose canonical path falls outside targetDir, such as ../x. The trailing
     * separator on the prefix keeps a sibling like /data/out2 from matching a base of /data/out,
     * and a path equal to the base itself is accepted.
     */
    private File resolveEntry(String name) throws IOException {
        String basePath = new File(targetDir + File.separator).getCanonicalPath();
        File dest = new File(targetDir + File.separator + name);
        String destPath = dest.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!destPath.equals(basePath) && !destPath.startsWith(prefix)) {
            throw new IOException("Entry is outside of the target dir: " + name);
        }
        return dest;
    }

    /**
     * Emits only when the percentage goes up, so each value reaches the listener at most once.
     */
    private void notifyProgress(int progress, ZipProgressUtil.ZipListener listener) {
        if (progress > lastProgress) {
            lastProgress = progress;
            listener.onProgress(progress);
        }
    }

    /**
     * 获取压缩包内所有文件解压后的总大小
     *
     * @param filePath
     * @return
     */
    public long getZipTotalSize(String filePath) {
        long trueNum = 0;
        long entrySize = 0;
        try {
            ZipFile zipFile = new ZipFile(filePath);
            Log.e("tctce", "getZipTrueSize: f.size():" + zipFile.size());
            Enumeration enu = zipFile.entries();
            while (enu.hasMoreElements()) {
                entrySize = ((ZipEntry) enu.nextElement()).getSize();
                trueNum = trueNum + entrySize;

                //打印文件大小
                Log.e("UnZipMainThread", "getZipTrueSize: " + trueNum);
            }
        } catch (IOException e) {
            // A failure to open or read the archive is only printed, leaving the sum collected so
            // far, which is 0 if the file could not be opened.
            e.printStackTrace();
        }
        return trueNum;
    }

}
