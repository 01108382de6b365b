package com.hikvision.vmsnetsdk;

/**
 * EN:The client version information.<br>
 * CN:客户端版本信息。<br>
 *
 */
public class ClientVersionInfo {
    /**
     EN:Client version name.<br>
     CN:版本名称。<br>
     */
    String              versionName         = null;
    /**
     EN:Client version code.<br>
     CN:版本code。<br>
     */
    String              versionCode         = null;
}
