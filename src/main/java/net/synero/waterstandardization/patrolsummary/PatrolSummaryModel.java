package net.synero.waterstandardization.patrolsummary;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import net.synero.baselibrary.base.mvpbase.model.BaseModel;
import net.synero.waterstandardization.R;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 巡查概览model层实现类
 */

public class PatrolSummaryModel extends BaseModel {
    /**
     * 加载地址
     *
     * @param url    请求地址
     * @param callback 请求回调
     */
    public void loadSummary(String url, final PatrolSummaryRequestCallback callback) {
        callback.onStart();
        // The calls chained on OkHttpUtils are used as they stand; this object is passed in as the
        // request tag.
        OkHttpUtils.get().tag(this).url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                // Network failures map to the generic request error string; parse failures below
                // use a separate string.
                callback.onError(R.string.common_request_error);
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    // getJSONObject throws when "data" is missing or not an object, so such a
                    // reply reaches the catch like a body that is not valid JSON.
                    JSONObject data = new JSONObject(response).getJSONObject("data");
                    callback.onSuccess(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(R.string.common_dataparse_error);
                }
            }
        });
    }
}
