// Stand-in for the Hikvision VMS mobile SDK (not served): XMLParser. The SDK reads the server's
// answers with it and keeps the error of the last one; the stand-in keeps only that error text,
// set by VMSNetSDK.
package com.hikvision.vmsnetsdk;

public class XMLParser {

    private static volatile String lastError = "";

    static void setLastError(String error) {
        lastError = error;
    }

    /** Text of the error of the last SDK call ("" when it succeeded). */
    public static String getLastError() {
        return lastError;
    }
}
