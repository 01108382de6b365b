// Stand-in for the Hikvision VMS mobile SDK (not served): ServInfo, what a login to the video
// management server returns. Filled by VMSNetSDK's login; the app passes its sessionID back with every call.
package com.hikvision.vmsnetsdk;

public class ServInfo {
    /** The session the server opened at login; every later call must present it. */
    public String sessionID;
}
