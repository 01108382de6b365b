// Stand-in for the Hikvision VMS mobile SDK (not served): CameraInfo, a camera of the video
// management server's resource tree.
package com.hikvision.vmsnetsdk;

public class CameraInfo {
    /** Camera id, used to ask for its play URL. */
    public String cameraID;
    /** Name. */
    public String name;
    /** Id of the device (encoder / NVR) the camera is attached to, used to ask for its login. */
    public String deviceID;
}
