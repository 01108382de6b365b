/*
 * Sends a GET for the project list with the stored user id and duty flag. It reports start,
 * success with the parsed "data" array, and failure through the callback.
 */
package net.synero.equippatrol.list;

import android.content.Context;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import net.synero.baselibrary.base.mvpbase.model.BaseModel;
import net.synero.equippatrol.R;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class EquipPatrolListModel extends BaseModel {
    public void loadProjects(Context context, String url, final boolean isDuty, final EquipPatrolListRequestCallback callback) {
        // Called synchronously before the request is queued, so loading is shown first.
        callback.onRequestStart();

        OkHttpUtils
                .get()
                .tag(this)
                .url(url)
                .addParams("u_id", "" + getData(context, "USERID", ""))
                .addParams("is_duty", isDuty+"")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        e.printStackTrace();
                        // Network or HTTP failures map to the request-error string.
                        callback.onRequestError(R.string.ep_common_request_error);
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // optJSONArray gives null when "data" is absent or not an array; the
                            // presenter treats null like an empty list.
                            JSONArray projects = json.optJSONArray("data");
                            callback.onProjectsLoaded(projects, isDuty);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            callback.onRequestError(R.string.ep_common_dataparse_error);
                        }
                    }
                });
    }

}
