package net.synero.dailymaintain;

/**
 * One check item's report, serialised by Gson into the patrol-upload body. The field names are the
 * JSON keys. Gson leaves out aid and remark while they are null (set only for a hazard).
 */
public class PositionBean {

    private int plan_id;
    private int state;
    private String exec_time;
    private String u_id;
    private String pjcd;
    private String aid;
    private String remark;

    public int getPlan_id() {
        return plan_id;
    }

    public void setPlan_id(int plan_id) {
        this.plan_id = plan_id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setExec_time(String exec_time) {
        this.exec_time = exec_time;
    }

    public void setU_id(String u_id) {
        this.u_id = u_id;
    }

    public void setPjcd(String pjcd) {
        this.pjcd = pjcd;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
