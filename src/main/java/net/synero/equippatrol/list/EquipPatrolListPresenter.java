/*
 * Turns the app config into the project-list URL and asks the model to load. It maps the result
 * onto view actions: an empty list closes the screen, shows an error or offers the urgency dialog,
 * depending on allowTem and the duty flag. A non-empty list is shown along with a server time
 * stamp. It also checks a chosen project's configuration before opening it.
 */
package net.synero.equippatrol.list;

import android.text.TextUtils;

import java.util.Date;

import net.synero.baselibrary.base.mvpbase.presenter.BasePresenterImpl;
import net.synero.equippatrol.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class EquipPatrolListPresenter extends BasePresenterImpl<EquipPatrolListActivity, EquipPatrolListModel> implements EquipPatrolListRequestCallback {
    public EquipPatrolListPresenter(){
        setModel(new EquipPatrolListModel());
    }

    public void loadProjects(JSONObject mApp, boolean isDuty) {
        // A missing APPEXT gives a toast, and an empty ROOT_URL an error dialog. Neither sends a
        // request.
        JSONObject ext = mApp.optJSONObject("APPEXT");
        if (ext == null) {
            view.showMessageRes(R.string.ep_common_config_error);
            return;
        }

        String rooturl = ext.optString("ROOT_URL");
        if (TextUtils.isEmpty(rooturl)) {
            view.showErrorRes(R.string.ep_common_no_root_url);
            return;
        }

        String url = rooturl + "/webapi/api/v2/slgc/patrol/device/proj-device-count";

        model.loadProjects(context, url, isDuty, this);
    }

    @Override
    public void onRequestStart() {
        view.showLoading();
    }

    @Override
    public void onRequestError(int msgid) {
        // Only this callback checks for a detached view.
        if (view != null) {
            view.hideLoading();
            view.showErrorRes(msgid);
        }
    }

    @Override
    public void onProjectsLoaded(JSONArray projects, boolean isDuty) {
        view.hideLoading();

        //无巡视项目
        if (projects == null || projects.length() == 0) {
            if (!view.isAllowTem()) {
                view.showMessageRes(R.string.ep_no_proj);
                view.finish();
            } else {
                if(!isDuty) {
                    view.showErrorRes(R.string.ep_no_dept_proj);
                }else {
                    view.openUrgencyDialog();
                }
            }
        } else {
            JSONObject proj0 = projects.optJSONObject(0);
            // Falls back to the current time in seconds, since milliseconds divided by 1000 gives
            // seconds, e.g. 1234567 ms becomes 1234.
            long time_stamp = proj0.optLong("time_stamp", new Date().getTime() / 1000l);
            view.showProjects(projects, time_stamp);
        }
    }

    public void validateAndOpenProject(JSONObject proj) {

        // Empty objects are the adapter's padding cells, so tapping them does nothing.
        if (proj.length() == 0)
            return;

        // Every failed check appends a line, and any text in judge_flow_exits is appended as-is. A
        // non-empty message blocks opening and lists all problems in one dialog.
        String msg = "";
        String propose_uname = proj.optString("propose_uname");
        if (TextUtils.isEmpty(propose_uname)) {
            msg += "巡查校核人未配置\n";
        }

        String assign_uname = proj.optString("assign_uname");
        if (TextUtils.isEmpty(assign_uname)) {
            msg += "隐患负责人未配置\n";
        }

        String judge_flow_exits = proj.optString("judge_flow_exits");
        if (!TextUtils.isEmpty(judge_flow_exits)) {
            msg += judge_flow_exits;
        }

        if (TextUtils.isEmpty(msg)) {
            view.openProject(proj);
        } else {
            view.showMessageDialog(msg);
        }

    }
}
