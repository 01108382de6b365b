/*
 * Builds, once at class load, an absolute path to an Rmaps directory under external storage.
 */
package net.synero.waterpolicy.common;

import android.os.Environment;

import java.io.File;

/**
 * Function:URL地址
 */

public class URL {
    public static final String rmapsDirectory = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator +"Rmaps";//瓦片离线地址

}
