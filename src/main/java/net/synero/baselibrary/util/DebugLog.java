/*
 * Sends error messages to Log.e only while the private enabled flag is true.
 */
package net.synero.baselibrary.util;

import android.util.Log;

public class DebugLog {
    private static boolean enabled = false;

    private DebugLog(){}

    public static void logError(String tag, String msg){
        if(enabled){
            Log.e(tag, msg);
        }
    }
}
