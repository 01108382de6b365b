package com.hikvision.vmsnetsdk;

/**
 * EN:Information of task bulletin.<br>
 * CN:公告中包含的任务信息。<br>
 *
 */
public class SDKTaskBulletinDetail extends SDKBulletinDetail {
    /** 
    EN:Task title. <br>
    CN:任务标题。<br>
    */
    public String taskTitle = "";
    /** 
    EN: Task content. <br>
    CN: 任务内容。<br>
    */
    public String taskContent = "";
    /** 
    EN: Task publisher. <br>
    CN: 任务发布人。<br>
    */
    public String taskPublisher = "";
    /** 
    EN: Task publish time. <br>
    CN: 任务发布时间。<br>
    */
    public long publishTime = 0;
    /** 
    EN: Latitude of user location when publishing the task. <br>
    CN: 发布任务时用户的纬度位置。<br>
    */
    public double latitude = 0;
    /** 
    EN: Longitude of user location when publishing the task. <br>
    CN: 发布任务时用户的经度位置。<br>
    */
    public double longitude = 0;
}
