// Stand-in for the Hikvision VMS mobile SDK (not served): LineInfo, one network line through which
// the video management server can be reached; the app logs in over the first one.
package com.hikvision.vmsnetsdk;

public class LineInfo {
    /** Line id, passed to the login. */
    public int lineID;
    /** Line name. */
    public String lineName;
}
