package net.synero.baselibrary.media;

import android.app.Activity;
import android.content.Intent;

import com.yuyh.library.imgsel.ImgSelActivity;

import net.synero.waterstandardization.common.Config;

/**
 * 多媒体工具类：从图库选图并压缩
 */
public class MultiMediaUtil {

    /**
     * 打开图片选择器，结果在onActivityResult中以请求码100返回
     */
    public static void openImagePicker(Activity activity) {
        ImgSelActivity.startActivity(activity, Config.getImgSelConfig(), 100);
    }

    /**
     * Compresses the images picked by openImagePicker on a worker thread; the listener is called
     * on the main thread.
     */
    public static void compressPickedImages(Activity activity, Intent data, ImageCompressRunnable.ImageCompressFinishListener listener) {
        new Thread(new ImageCompressRunnable(activity, data.getStringArrayListExtra(ImgSelActivity.INTENT_RESULT), listener)).start();
    }
}
