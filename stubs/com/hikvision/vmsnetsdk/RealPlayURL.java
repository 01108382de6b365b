// Stand-in for the Hikvision VMS mobile SDK (not served): RealPlayURL, the live-stream address of a
// camera as the video management server hands it out.
package com.hikvision.vmsnetsdk;

public class RealPlayURL {
    /** Stream URL for stream type 0 (main) and 1 (sub). */
    public String url1;
    /** Stream URL for stream type 2. */
    public String url2;
}
