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
        // Glide loads each selected path into the picker's thumbnails.
        ImageLoader imageLoader = new ImageLoader() {
            @Override
            public void a(Context context, String path, ImageView imageView) {
                Glide.with(context).load(path).into(imageView);
            }
        };

        // Built once when the class loads, so every caller of getImgSelConfig shares this same
        // instance.
        imgSelConfig = new ImgSelConfig.Builder(imageLoader)
                // 是否多选
                .a(true)
                // 确定按钮背景色
                .g(0)
                // 使用沉浸式状态栏
                .f(Color.WHITE)
                .b(Color.parseColor("#258AE4"))
                .c(R.mipmap.go_back)
                .b(false)
                // 返回标题
                .a("图片")
                .d(Color.WHITE)
                .e(Color.parseColor("#258AE4"))
                //最大选择图片数量
                .a(5)
                .a();
    }

    /**
     * Never null after class load, because the static block always assigns it.
     */
    public static ImgSelConfig getImgSelConfig() {
        return imgSelConfig;
    }
}
