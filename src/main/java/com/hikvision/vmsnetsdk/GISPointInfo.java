package com.hikvision.vmsnetsdk;

/**
 * EN:Location information for the electronic map. <br>
 * CN:电子地图定位点信息。<br>
 */
public class GISPointInfo {
    /** 
    EN: Location point name. <br>
    CN: 定位点名称。<br>
    */
    public String pointName = null;
    /** 
    EN: Longitude. <br>
    CN: 经度。<br>
    */
    public String longitude = null;
    /** 
    EN: Latitude. <br>
    CN: 纬度。<br>
    */
    public String latitude = null;
}
