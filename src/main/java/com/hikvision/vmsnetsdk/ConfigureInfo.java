package com.hikvision.vmsnetsdk;

/**
 * EN:A configuration item. <br>
 * CN:配置项。<br>
 *
 *
 */
public class ConfigureInfo {
    /**
    EN: configure key. <br>
    CN: 配置项key值。<br>
    */
    public String key = "";
    /**
    EN: configure value. <br>
    CN: 配置项key对应的value值。<br>
    */
    public String value = "";
}
