// Stand-in for the Hikvision VMS mobile SDK (not served): SDKBulletinDetail, the base of the
// bulletin entries (SDKTaskBulletinDetail); the app reads no bulletins, so it has no members.
package com.hikvision.vmsnetsdk;

public class SDKBulletinDetail {
}
