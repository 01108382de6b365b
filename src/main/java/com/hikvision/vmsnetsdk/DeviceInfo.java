package com.hikvision.vmsnetsdk;

/**
 * EN:The device information. <br>
 * CN:设备信息。<br>
 */
public class DeviceInfo {
    /** 
    EN: Model of device. <br>
    CN: 设备类型。<br>
    */
    public int deviceType;
    /**
     EN: Name of device.<br>
     CN: 设备名称。<br>
     */
    public String deviceName = "";
    /**
     EN: Number of device.<br>
     CN: 设备编号。<br>
     */
    public String deviceId = "";
    /** 
     EN: IP or domain name of device. <br>
     CN: 设备IP或域名。<br>
     */
    public String ipAddress = null;
    /** 
     EN: Communication port for device connection. <br>
     CN: 设备连接的通信端口。<br>
     */
    public String port = null;
    /**
     EN: User name used to log into device. <br>
     CN: 登录设备的用户名。<br>
     */
    public String userName = null;
    /**
     EN: User password of the corresponding user name used to log into device.<br>
     CN: 登录设备的用户名所对应的用户密码。<br>
     */
    public String password = null;
    /**
     EN: Location information of the device. <br>
     CN: 设备的位置信息。<br>
     */
    public String location = null;

}
