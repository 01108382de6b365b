/*
 * Holds a device's latitude and longitude as package-private strings, null by default.
 */
package com.hikvision.vmsnetsdk;

public class DeviceGPSInfo {

    String              latitude=null;      /**< 纬度值 */
    String              longitude=null;    /**< 经度值 */
}
