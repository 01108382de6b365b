/*
 * Plain holder of one guided patrol report whose public fields are read and written directly. It
 * carries one address for the report and one for attachments, the ids of attachments already
 * uploaded, and the local picture paths still to upload.
 */
package net.synero.baselibrary.dbmodel;

import java.util.Date;
import java.util.List;

/**
 * 引导巡更上报数据：由上报页面填写后提交，提交或附件上传失败时交给 LitePalDeal.savePatrolPoint 缓存。
 */
public class UploadDataBean {

    // 巡查点上报地址
    public String reportUrl;
    // 附件上传地址
    public String uploadUrl;
    public String userId;
    public String pjcd;
    public String patrolId;
    public String patrolType;
    public String cellId;
    public String cellName;
    public boolean isSafe;
    // 隐患描述
    public String hiddenTrouble;
    public String lgtd;
    public String lttd;
    // 已巡查的检查点id（逗号分隔）
    public String checkpointSaveId;
    // 发现问题的检查点id（逗号分隔）
    public String checkpointHiddenId;
    // 已上传附件id（逗号分隔）
    public String beforePic;
    // 待上传的图片路径
    public List<String> pictures;
    public Date patrolTime;
    // 不由上报页面填写
    public boolean is_flow;
    public String bzh_enums;
}
