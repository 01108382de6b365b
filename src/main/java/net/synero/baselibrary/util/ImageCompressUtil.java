/*
 * Shrinks images for saving. compressImage reads only the source dimensions, then decodes a
 * subsampled bitmap sized from its longer side against 720 or 1280 px and hands it to
 * saveCompressedBitmap. That method lowers JPEG quality in steps of 10 until the data is at most
 * 200 whole KB or quality runs out. It then writes the data under compress_img in the directory
 * from StorageUtils and returns the file's path.
 */
package net.synero.baselibrary.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩工具类
 */
public class ImageCompressUtil {

    /**
     * 按质量把图片压缩到200KB以内并保存到compress_img目录
     *
     * @param context
     * @param bmp
     */
    public static String saveCompressedBitmap(Context context, Bitmap bmp, final String fileFullName) {
        // 质量压缩图片
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int quality = 100; // 最开始压缩100%，就是不压缩
        // 把压缩后的数据存放到outputStream中
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        // Integer division means data under 205824 bytes ends the loop. The loop compresses at
        // 100, 90 and so on down to 0, and stops after the pass at 0 even if the data is still
        // larger.
        while (outputStream.toByteArray().length / 1024 > 200 && quality >= 0) { // 循环判断如果压缩后图片是否大于200kb,大于继续压缩,每次减10，100、90、80......
            // 重置
            outputStream.reset();
            // 质量减10
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            quality -= 10;
        }
        File dir = StorageUtils.getStorageDirectory(context);
        String fileName;
        File fileDir;
        // 创建.nomedia文件，使目录下的图片不在多媒体中显示
        File nomediaFile = new File(dir.getAbsolutePath() + "/.nomedia");
        if (!nomediaFile.exists()) {
            try {
                nomediaFile.createNewFile();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        fileDir = new File(dir, "/compress_img");
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        // The name combines the current millisecond with the source file's extension, dot
        // included.
        fileName = "img_" + System.currentTimeMillis() + FileUtil.getFileExtension(fileFullName);
        File file = new File(fileDir, fileName);
        FileOutputStream fileOutput = null;
        try {
            fileOutput = new FileOutputStream(file);
            // 把压缩后的数据写出到文件
            fileOutput.write(outputStream.toByteArray());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != fileOutput) {
                try {
                    fileOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The path is returned even when writing failed, since errors are only printed.
        return file.getAbsolutePath();
    }

    /**
     * @param context
     * @param imagePath 需要压缩的图片的原地址
     * @return
     */
    public static String compressImage(Context context, String imagePath) {
        // 1.加载位图，表示只解析图片的尺寸信息，不生成实际的内容
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // options只负责存储宽高等图片信息
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        options.inJustDecodeBounds = false;
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        int miniWdth = 720;
        int miniHeight = 1280;
        int ratio = 1;
        // Images within 720×1280 keep ratio 1, and square ones are scaled by their width; e.g.
        // 4000×3000 gives 4000/720 = 5 after truncation.
        if (outWidth >= outHeight && outWidth > miniWdth) {
            ratio = (int) (options.outWidth / (miniWdth * 1f));
        } else if (outWidth < outHeight && outHeight > miniHeight) {
            // Portrait images are measured by height: 3000×4000 gives 4000/1280 = 3 after
            // truncation.
            ratio = (int) (options.outHeight / (miniHeight * 1f));
        } else {
            ratio = 1;
        }
        if (ratio > 0)
            options.inSampleSize = ratio; // 设置采样率
        else
            options.inSampleSize = 1;
        // The decoder rounds inSampleSize down to a power of two, so a ratio of 5 decodes at one
        // quarter per side and 3 at one half.
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        Log.d("TAG", "需压缩的图片的地址:" + imagePath + "," + bitmap);
        return saveCompressedBitmap(context, bitmap, imagePath);
    }
}
