/*
 * LitePal row, saved through DataSupport, holding one guided patrol point report. It records the
 * user, project, patrol and cell it belongs to, whether the point is safe, the hidden-trouble text
 * and the two checkpoint id lists. It also holds the coordinates and time, the report address, the
 * ids of attachments already uploaded and a list of PatrolFile attachments. Most fields match
 * those of UploadDataBean under snake_case names, and values go in and out only through getters
 * and setters.
 */
package net.synero.baselibrary.dbmodel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 引导巡更点缓存记录：上报失败时保存的巡查点信息（用户+小区+项目+巡查id唯一），
 * 附件在 fileList 中（一对多），上传成功后删除（见 LitePalDeal）。
 */
public class PatrolPoint extends DataSupport {

    private String u_id;
    private String pjcd;
    /**
     * This is a String here, while PatrolGis keeps patrol_id as an int.
     */
    private String patrol_id;
    private String patrol_type;
    private String cell_id;
    private String cell_name;
    /**
     * It is read through is_safe(), which uses the field's name rather than a get or is prefix.
     */
    private boolean is_safe;
    // 隐患描述，多次上报以";"拼接
    private String hidden_trouble;
    // 已巡查的检查点id（逗号分隔）
    private String checkpoint_safe_id;
    // 发现问题的检查点id（逗号分隔）
    private String checkpoint_hidden_id;
    /**
     * Longitude and latitude are kept as text, just as they arrive in UploadDataBean.
     */
    private String lgtd;
    private String lttd;
    /**
     * is_flow and bzh_enums have setters only; nothing in this class reads them back.
     */
    private boolean is_flow;
    private String bzh_enums;
    private Date patrol_tm;
    // 巡查点上报地址
    private String url;
    // 已上传附件id（逗号分隔）
    private String before_pic;
    /**
     * The list starts empty, so getFileList() on a new record never returns null.
     */
    private List<PatrolFile> fileList = new ArrayList<>();

    public String getU_id() {
        return u_id;
    }

    public void setU_id(String u_id) {
        this.u_id = u_id;
    }

    public String getPjcd() {
        return pjcd;
    }

    public void setPjcd(String pjcd) {
        this.pjcd = pjcd;
    }

    public String getPatrol_id() {
        return patrol_id;
    }

    public void setPatrol_id(String patrol_id) {
        this.patrol_id = patrol_id;
    }

    public String getPatrol_type() {
        return patrol_type;
    }

    public void setPatrol_type(String patrol_type) {
        this.patrol_type = patrol_type;
    }

    public String getCell_id() {
        return cell_id;
    }

    public void setCell_id(String cell_id) {
        this.cell_id = cell_id;
    }

    public String getCell_name() {
        return cell_name;
    }

    public void setCell_name(String cell_name) {
        this.cell_name = cell_name;
    }

    public boolean is_safe() {
        return is_safe;
    }

    public void setIs_safe(boolean is_safe) {
        this.is_safe = is_safe;
    }

    public String getHidden_trouble() {
        return hidden_trouble;
    }

    public void setHidden_trouble(String hidden_trouble) {
        this.hidden_trouble = hidden_trouble;
    }

    public String getCheckpoint_safe_id() {
        return checkpoint_safe_id;
    }

    public void setCheckpoint_safe_id(String checkpoint_safe_id) {
        this.checkpoint_safe_id = checkpoint_safe_id;
    }

    public String getCheckpoint_hidden_id() {
        return checkpoint_hidden_id;
    }

    public void setCheckpoint_hidden_id(String checkpoint_hidden_id) {
        this.checkpoint_hidden_id = checkpoint_hidden_id;
    }

    public String getLgtd() {
        return lgtd;
    }

    public void setLgtd(String lgtd) {
        this.lgtd = lgtd;
    }

    public String getLttd() {
        return lttd;
    }

    public void setLttd(String lttd) {
        this.lttd = lttd;
    }

    public void setIs_flow(boolean is_flow) {
        this.is_flow = is_flow;
    }

    public void setBzh_enums(String bzh_enums) {
        this.bzh_enums = bzh_enums;
    }

    public Date getPatrol_tm() {
        return patrol_tm;
    }

    public void setPatrol_tm(Date patrol_tm) {
        this.patrol_tm = patrol_tm;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBefore_pic() {
        return before_pic;
    }

    public void setBefore_pic(String before_pic) {
        this.before_pic = before_pic;
    }

    /**
     * This returns the record's own list, not a copy, so adding to it changes this record.
     */
    public List<PatrolFile> getFileList() {
        return fileList;
    }
}
