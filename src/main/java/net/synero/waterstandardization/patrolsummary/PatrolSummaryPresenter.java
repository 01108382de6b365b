/*
 * Builds the patrol task request URL from the app parameters and the stored user id, then hands it
 * to PatrolSummaryModel with itself as the callback. It unpacks the parsed data into counts and
 * two lists for the view. It also provides the name filter that the activity runs on each search
 * change.
 */
package net.synero.waterstandardization.patrolsummary;

import android.text.TextUtils;

import net.synero.baselibrary.base.mvpbase.presenter.BasePresenterImpl;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 巡查概览Presenter层实现类
 */
public class PatrolSummaryPresenter extends BasePresenterImpl<PatrolSummaryView, PatrolSummaryModel> implements PatrolSummaryRequestCallback {
    public PatrolSummaryPresenter() {
        setModel(new PatrolSummaryModel());
    }

    /**
     * 请求数据
     *
     * @param paramsData 应用参数数据
     */

    public void requestSummary(JSONObject paramsData) {
        // The path is appended to APPEXT's ROOT_URL, with @u_id@ replaced by the stored USERID or
        // by "" if none; root R and user 7 give R/webapi/api/v2/slgc/patrol/patrol-task?u_id=7.
        String url = paramsData.optJSONObject("APPEXT").optString("ROOT_URL")
                + "/webapi/api/v2/slgc/patrol/patrol-task?u_id=@u_id@".replace("@u_id@", "" + getData("USERID", ""));
        model.loadSummary(url, this);
    }

    @Override
    public void onStart() {
        view.showLoading();
    }

    @Override
    public void onError(int errorRes) {
        if (view != null) {
            view.hideLoading();
            view.showErrorRes(errorRes);
        }
    }

    @Override
    public void onSuccess(JSONObject data) {
        view.hideLoading();
        // Counts missing from the reply default to 0.
        view.showSummary(data.optInt("task_count", 0), data.optInt("patrol_count", 0));
        // optJSONArray gives null for a missing list; the fragments' adapters turn null into an
        // empty list.
        view.showTaskList(data.optJSONArray("task_list"));
        view.showPatrolList(data.optJSONArray("patrol_list"));
    }

    /**
     * 根据名字筛选数据
     *
     * @param rawList 原始数据
     * @param filter  过滤字符串
     * @return 筛选后新数据
     */
    public JSONArray filterByName(JSONArray rawList, String filter) {
        JSONArray newDatas = new JSONArray();
        if (rawList == null) {
            return newDatas;
        }
        // Empty text returns the same array object, not a copy.
        if (TextUtils.isEmpty(filter)) {
            return rawList;
        }
        int length = rawList.length();
        for (int i = 0; i < length; i++) {
            JSONObject object = rawList.optJSONObject(i);
            // The match is a case-sensitive substring test on each record's "pjnm" value.
            if (object.optString("pjnm").contains(filter)) {
                newDatas.put(object);
            }
        }
        return newDatas;
    }
}
