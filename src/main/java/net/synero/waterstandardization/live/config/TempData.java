/*
 * Holds the video-session state shared across screens in one instance created when the class
 * loads. The server address and account strings start empty, and the server info and selected
 * camera stay null until set. LiveActivity reads the server address, the session ID from the
 * server info, and the camera. Both objects must therefore be set before that screen opens.
 */
package net.synero.waterstandardization.live.config;

import com.hikvision.vmsnetsdk.CameraInfo;
import com.hikvision.vmsnetsdk.ServInfo;

/**
 * 临时的变量数据
 *
 */
public final class TempData {
    private static TempData instance;
    private String serverAddr = "";
    private String accountName = "";
    private String accountPassword = "";
    private ServInfo servInfo;
    private CameraInfo cameraInfo;

    static {
        instance = new TempData();
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String name) {
        this.accountName = name;
    }

    public String getAccountPassword() {
        return accountPassword;
    }

    public void setAccountPassword(String password) {
        this.accountPassword = password;
    }

    public String getServerAddr() {
        return serverAddr;
    }

    public void setServerAddr(String serverAddr) {
        this.serverAddr = serverAddr;
    }

    public static TempData getInstance() {
        return instance;
    }

    public void setServInfo(ServInfo si) {
        this.servInfo = si;
    }

    public ServInfo getServInfo() {
        return this.servInfo;
    }

    public void setCameraInfo(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    public CameraInfo getCameraInfo() {
        return this.cameraInfo;
    }
}
