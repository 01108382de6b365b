/*
 * Two absolute folder paths under the external storage root, each built once when the class is
 * first loaded and fixed after that.
 */
package net.synero.filesquery.common;

import android.os.Environment;

import java.io.File;

public class FQ_URL {
    //获取影像存放路径
    public static final String rmapsDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Rmaps";
    //获取河道历史对比影像
    public static final String bzhMapsDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "BZHmaps";


}
