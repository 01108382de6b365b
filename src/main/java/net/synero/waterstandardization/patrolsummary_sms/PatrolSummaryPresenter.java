/*
 * Builds the summary URL from the app config and user id, and relays model results to the view. It
 * also filters the cached JSON lists by project name for the search box. As the model's callback
 * it receives start, then error or success, and turns success into counts plus two lists.
 */
package net.synero.waterstandardization.patrolsummary_sms;

import android.text.TextUtils;

import net.synero.baselibrary.base.mvpbase.presenter.BasePresenterImpl;

import org.json.JSONArray;
import org.json.JSONObject;

public class PatrolSummaryPresenter extends BasePresenterImpl<PatrolSummaryView, PatrolSummaryModel> implements PatrolSummaryRequestCallback {

    public PatrolSummaryPresenter() {
        setModel(new PatrolSummaryModel());
    }

    public void loadSummary(JSONObject appConfig) {
        JSONObject appex = appConfig.optJSONObject("APPEXT");
        // The @u_id@ token is replaced in the path literal with the USERID value from getData, or
        // empty if none, before ROOT_URL from APPEXT is prepended; for USERID 42 the query ends in
        // u_id=42.
        String url = appex.optString("ROOT_URL")
                + "/webapi/api/v2/slgc/patrol/patrol-task?u_id=@u_id@".replace("@u_id@", "" + getData("USERID", ""));
        model.requestSummary(url, this);
    }

    @Override
    public void onRequestStart() {
        view.showLoading();
    }

    @Override
    public void onRequestError(int resId) {
        // The error path skips the view if it has been detached.
        if (view != null) {
            view.hideLoading();
            view.showErrorRes(resId);
        }
    }

    @Override
    public void onRequestSuccess(JSONObject data) {
        view.hideLoading();
        // Missing counts show as 0; missing lists arrive as null, which both adapters turn into
        // empty lists.
        view.showSummary(data.optInt("task_count", 0), data.optInt("patrol_count", 0));
        view.showTaskList(data.optJSONArray("task_list"));
        view.showPatrolList(data.optJSONArray("patrol_list"));
    }

    /**
     * Matches by case-sensitive substring of pjnm, so filter "Dam" keeps "North Dam" but not "dam
     * site". The result holds the same JSONObject instances, so flags written into them, such as
     * ischecked, survive filtering.
     */
    public JSONArray filterByName(JSONArray data, String filterText) {
        JSONArray filterData = new JSONArray();
        if (data == null) {
            return filterData;
        }
        //if search text is empty return original data
        if (TextUtils.isEmpty(filterText)) {
            return data;
        }
        int size = data.length();
        JSONObject obj;
        for (int i = 0; i < size; i++) {
            obj = data.optJSONObject(i);
            if (obj.optString("pjnm").contains(filterText)) {
                filterData.put(obj);
            }
        }
        return filterData;
    }
}
