/*
 * Fetches the patrol project cells for one user and module with an asynchronous GET and reports
 * through the callback. onRequestStart runs before the request is sent. Then onDataLoaded gets the
 * response's data array, or onRequestFailed gets a string resource for a network or parse error.
 */
package net.synero.waterpatrol.list;

import android.content.Context;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import net.synero.baselibrary.base.mvpbase.model.BaseModel;
import net.synero.waterpatrol.R;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaterPartrolListModel extends BaseModel {

    public void requestPatrolCells(Context context, String url, String userId, boolean isDuty, String appCode, final WaterPartrolListRequestCallback callback) {
        callback.onRequestStart();
        OkHttpUtils
                .get()
                .tag(this)
                .url(url)
                .addParams("u_id", userId)
                .addParams("is_duty", isDuty + "")
                .addParams("modular", appCode)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        callback.onRequestFailed(R.string.wp_request_error);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // A response with no data array gives null, which the presenter treats
                            // as an empty list.
                            JSONArray arr = new JSONObject(response).optJSONArray("data");
                            // onDataLoaded runs inside the try, so an exception thrown from it is
                            // also reported as a parse error.
                            callback.onDataLoaded(arr, isDuty);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onRequestFailed(R.string.wp_dataparse_error);
                        }
                    }
                });
    }
}
