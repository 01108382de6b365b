/*
 * Fetches the patrol summary over HTTP with OkHttpUtils and reports the outcome to a
 * PatrolSummaryRequestCallback. onRequestStart fires synchronously before the request. Each
 * response handler below then reports through exactly one of the error or success methods.
 */
package net.synero.waterstandardization.patrolsummary_sms;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import net.synero.baselibrary.base.mvpbase.model.BaseModel;
import net.synero.waterstandardization.R;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PatrolSummaryModel extends BaseModel {
    public void requestSummary(String url, final PatrolSummaryRequestCallback callback) {
        callback.onRequestStart();
        OkHttpUtils.get()
                .tag(this)
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        e.printStackTrace();
                        // Any transport failure is reported as the generic common_request_error
                        // string resource.
                        callback.onRequestError(R.string.common_request_error);
                    }

                    @Override
                    public void onResponse(String json, int i) {
                        try {
                            JSONObject obj = new JSONObject(json);
                            // getJSONObject throws when "data" is missing or not an object, so
                            // such a reply reaches the catch below like malformed JSON.
                            JSONObject data = obj.getJSONObject("data");
                            callback.onRequestSuccess(data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onRequestError(R.string.common_dataparse_error);
                        }
                    }
                });
    }
}
