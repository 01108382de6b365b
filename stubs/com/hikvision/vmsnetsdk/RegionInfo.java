// Stand-in for the Hikvision VMS mobile SDK (not served): RegionInfo, a region of the video
// management server's resource tree (it holds sub-regions and cameras).
package com.hikvision.vmsnetsdk;

public class RegionInfo {
    /** Region id. */
    public int regionID;
    /** Name. */
    public String name;
}
