/*
 * Builds one shared image-picker configuration when the class loads and hands it out through
 * getImgSelConfig. Thumbnails load through an ImageLoader that passes each path to Glide. The
 * picker allows multi-select of up to five images, with white title and button text, a blue status
 * and title bar, and the go_back icon. Every caller receives the same instance.
 */
package net.synero.waterstandardization.common;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.yuyh.library.imgsel.ImageLoader;
import com.yuyh.library.imgsel.ImgSelConfig;

import net.synero.waterstandardization.R;

/**
 * 项目配置类
 */
public class Config {

    private static ImgSelConfig imgSelConfig;

    static {
        ImageLoader imageLoader = new ImageLoader() {
            @Override
            public void displayImage(Context context, String path, ImageView imageView) {
                Glide.with(context).load(path).into(imageView);
            }
        };

        imgSelConfig = new ImgSelConfig.Builder(imageLoader)
                // 是否多选
                .multiSelect(true)
                // 确定按钮背景色
                .btnBgColor(0)
                // 使用沉浸式状态栏
                .btnTextColor(Color.WHITE)
                .statusBarColor(Color.parseColor("#258AE4"))
                .backResId(R.mipmap.go_back)
                .b(false)
                // 返回标题
                .title("图片")
                .titleColor(Color.WHITE)
                .titleBgColor(Color.parseColor("#258AE4"))
                //最大选择图片数量
                .maxNum(5)
                .build();
    }

    public static ImgSelConfig getImgSelConfig() {
        return imgSelConfig;
    }
}
