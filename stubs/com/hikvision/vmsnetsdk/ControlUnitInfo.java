// Stand-in for the Hikvision VMS mobile SDK (not served): ControlUnitInfo, a control unit of the
// video management server's resource tree (it holds child units, regions and cameras).
package com.hikvision.vmsnetsdk;

public class ControlUnitInfo {
    /** Control unit id. */
    public int controlUnitID;
    /** Name. */
    public String name;
}
