/*
 * LitePal row, saved and queried through DataSupport, holding what is needed to upload one
 * patrol's track. It records the user and patrol it belongs to, the path of the track file, a
 * completion flag, a module value, an end time and the upload address. The class has only getters
 * and setters and no logic of its own.
 */
package net.synero.baselibrary.dbmodel;

import java.util.Date;

import org.litepal.crud.DataSupport;

/**
 * 巡查轨迹缓存记录：一次巡查（用户+巡查id）的轨迹文件路径及上传所需信息，
 * 上传成功后连同文件一起删除（见 LitePalDeal）。
 */
public class PatrolGis extends DataSupport {

    private String u_id;
    /**
     * This is an int here, while PatrolPoint keeps patrol_id as a String.
     */
    private int patrol_id;
    private String pjcd;
    // 轨迹文件路径（filesDir/gisInfo/<u_id>_<patrol_id>.txt）
    private String gis_path;
    /**
     * It is read through is_complete(), which uses the field's name rather than a get or is
     * prefix.
     */
    private boolean is_complete;
    private String modular;
    private Date end_time;
    // 轨迹上传地址
    private String url;

    public String getU_id() {
        return u_id;
    }

    public void setU_id(String u_id) {
        this.u_id = u_id;
    }

    public int getPatrol_id() {
        return patrol_id;
    }

    public void setPatrol_id(int patrol_id) {
        this.patrol_id = patrol_id;
    }

    public String getPjcd() {
        return pjcd;
    }

    public void setPjcd(String pjcd) {
        this.pjcd = pjcd;
    }

    public String getGis_path() {
        return gis_path;
    }

    public void setGis_path(String gis_path) {
        this.gis_path = gis_path;
    }

    public boolean is_complete() {
        return is_complete;
    }

    public void setIs_complete(boolean is_complete) {
        this.is_complete = is_complete;
    }

    public String getModular() {
        return modular;
    }

    public void setModular(String modular) {
        this.modular = modular;
    }

    public Date getEnd_time() {
        return end_time;
    }

    public void setEnd_time(Date end_time) {
        this.end_time = end_time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
