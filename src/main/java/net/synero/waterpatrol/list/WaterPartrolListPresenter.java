/*
 * Holds the module config, fetches project cells through the model and decides what the view
 * shows. loadConfig must succeed before loadProjectCells, because it sets the rootUrl and appCode
 * that the request is built from. As the model's callback, it shows and hides the loading dialog.
 * It turns an empty result into the urgency dialog or an error, and a non-empty one into the
 * project list with a time base. checkPatrolConfig lets the type chooser open only when the
 * project has the required people and flow set.
 */
package net.synero.waterpatrol.list;

import android.text.TextUtils;

import java.util.Date;

import net.synero.baselibrary.base.mvpbase.presenter.BasePresenterImpl;
import net.synero.waterpatrol.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaterPartrolListPresenter extends BasePresenterImpl<WaterPartrolListView, WaterPartrolListModel> implements WaterPartrolListRequestCallback {

    JSONObject appConfig = null;
    private String appCode;
    private String rootUrl;
    private boolean allowDuty;

    public WaterPartrolListPresenter() {
        setModel(new WaterPartrolListModel());
    }

    /**
     * Returns false after telling the view: a toast when APPEXT is missing, a dialog when ROOT_URL
     * is empty.
     */
    public boolean loadConfig(JSONObject appCfg,boolean allowDuty) {
        appConfig = appCfg;
        this.allowDuty = allowDuty;
        JSONObject extCfg = appConfig.optJSONObject("APPEXT");
        if (extCfg == null) {
            view.showMessageRes(R.string.wp_config_error);
            return false;
        }
        rootUrl = extCfg.optString("ROOT_URL");
        if (TextUtils.isEmpty(rootUrl)) {
            view.showErrorRes(R.string.wp_no_root_url);
            return false;
        }
        appCode = appCfg.optString("APPCODE");
        return true;
    }

    public void loadProjectCells(boolean isDuty) {
        // The URL is ROOT_URL plus the fixed cell-count path; the user id comes from getData, with
        // empty as the default.
        model.requestPatrolCells(context, rootUrl + "/webapi/api/v2/slgc/patrol/proj-cell-count", (String) getData("USERID", ""), isDuty, appCode, this);
    }

    @Override
    public void onRequestStart() {
        view.showLoading();
    }

    @Override
    public void onRequestFailed(int messageRes) {
        if (view != null) {
            view.hideLoading();
            view.showErrorRes(messageRes);
        }
    }

    @Override
    public void onDataLoaded(JSONArray arr, boolean isDuty) {
        view.hideLoading();
        // Only an empty duty request with duty allowed brings the urgency dialog. An empty result
        // with duty disallowed, or from the non-duty retry, shows the no-project error.
        if (arr == null || arr.length() == 0) {
            if (!allowDuty) {
                view.showErrorRes(R.string.ins_no_dept_proj);
            } else {
                if (!isDuty) {
                    view.showErrorRes(R.string.ins_no_dept_proj);
                } else {
                    view.showUrgencyDialog();
                }
            }
            return;
        }
        // The fallback uses seconds, e.g. a clock of 12,345,678 ms gives 12,345.
        long ts = arr.optJSONObject(0).optLong("time_stamp", new Date().getTime() / 1000);
        view.showProjectList(arr, ts);
    }

    public void checkPatrolConfig(JSONObject projData) {
        // Padding cells from the grid adapter are empty objects and are ignored here.
        if(projData.length() == 0){
            return;
        }
        String errorMessage = "";
        // Each missing name adds its own line, and any judge_flow_exits text is appended as is;
        // any message at all blocks the type chooser.
        if (TextUtils.isEmpty(projData.optString("propose_uname"))) {
            errorMessage += "巡查校核人未配置\n";
        }
        if (TextUtils.isEmpty(projData.optString("assign_uname"))) {
            errorMessage += "隐患负责人未配置\n";
        }
        if (!TextUtils.isEmpty(projData.optString("judge_flow_exits"))) {
            errorMessage += projData.optString("judge_flow_exits");
        }
        if (TextUtils.isEmpty(errorMessage)) {
            view.showTypeDialog(projData);
        } else {
            view.showErrorMessage(errorMessage);
        }
    }
}
