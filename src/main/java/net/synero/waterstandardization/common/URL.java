package net.synero.waterstandardization.common;

import android.os.Environment;

import java.io.File;

/**
 * URL路径
 */
public class URL {

    // 地图文件存储目录的URL
    public static final String rmapsDirectory = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "Rmaps";

}
