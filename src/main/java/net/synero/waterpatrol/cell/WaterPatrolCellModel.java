/*
 * Sends the three HTTP requests of a patrol session through OkHttpUtils and turns each reply into
 * calls on a WaterPatrolCellRequestCallback: a POST that opens a patrol and yields its id, a GET
 * for the patrol points of that id, and a POST that uploads collected track data. Each request is
 * tagged with this model instance. Results reach the caller only through the callback, and no
 * method keeps state between calls. The points and upload requests both take the patrol id that
 * fetchPatrolId delivers.
 */
package net.synero.waterpatrol.cell;

import android.content.Context;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import net.synero.baselibrary.base.mvpbase.model.BaseModel;
import net.synero.baselibrary.service.TimeService;
import net.synero.baselibrary.util.DateUtil;
import net.synero.waterpatrol.R;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaterPatrolCellModel extends BaseModel {

    /**
     * 获取巡查InsId
     *
     * @param context
     * @param url
     * @param userId
     * @param patrolType
     * @param pjcd
     * @param callback
     */
    public void fetchPatrolId(Context context, String url, String userId, String patrolType,
                              String pjcd, final WaterPatrolCellRequestCallback callback) {
        // Loading is signalled before the request is queued; each path through the handlers below
        // then ends in onPatrolIdReceived or onRequestError.
        callback.onRequestStart();

        OkHttpUtils.post()
                .tag(this)
                .url(url)
                .addParams("patrol_type", patrolType)
                .addParams("pjcd", pjcd)
                .addParams("u_id", userId)
                .addParams("patrol_begintime", DateUtil.formatDate(TimeService.getCurrentTime(), null))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        // Any transport failure that OkHttpUtils reports is mapped to the generic
                        // request error.
                        callback.onRequestError(R.string.wp_request_error);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject json = new JSONObject(response);
                            JSONArray data = json.optJSONArray("data");
                            // A missing or empty data array means no patrol id came back; this is
                            // reported as wp_cannot_getinsid, apart from parse failures.
                            if (data == null || data.length() == 0) {
                                callback.onRequestError(R.string.wp_cannot_getinsid);
                                return;
                            }
                            // Only the first element is read. For example, a data value of
                            // [{"patrol_id":57}] yields 57, while [{}] yields the -1 default and
                            // the error below.
                            JSONObject dataItem0 = data.optJSONObject(0);
                            int insId = dataItem0.optInt("patrol_id", -1);
                            if (insId == -1) {
                                callback.onRequestError(R.string.wp_cannot_getinsid);
                                return;
                            }
                            callback.onPatrolIdReceived(insId);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onRequestError(R.string.wp_dataparse_error);
                        }
                    }
                });
    }

    /**
     * 加载巡查点信息
     *
     * @param url
     * @param privilegecode
     * @param patrolId
     * @param patrolType
     * @param callback
     */
    public void loadPatrolPoints(String url, String privilegecode, int patrolId,
                                 String patrolType, final WaterPatrolCellRequestCallback callback) {
        callback.onRequestStart();
        OkHttpUtils.get()
                .tag(this)
                .url(url)
                .addParams("pjcd", privilegecode)
                .addParams("patrol_id", patrolId + "")
                .addParams("patrol_type", patrolType)
                .addParams("need_checkpoint", "true")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        callback.onRequestError(R.string.wp_request_error);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject json = new JSONObject(response);
                            JSONArray data = json.optJSONArray("data");
                            // data is passed on even when it is absent, because optJSONArray gives
                            // null for a missing or non-array field; the presenter treats null and
                            // an empty array alike.
                            callback.onPointsReceived(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onRequestError(R.string.wp_dataparse_error);
                        }
                    }
                });
    }


    /**
     * 上传巡查轨迹GIS信息
     */
    public void uploadGisInfo(final Context context, final String url, final String userId,
                              final String pjcd, final int patrolId, final String gisInfo, final boolean isFinish,
                              final String modular, final WaterPatrolCellRequestCallback callback) {
		// Loading is shown only for the final upload; the periodic uploads made during a patrol
		// pass false and run without it.
		if (isFinish) {
			callback.onRequestStart();
		}
        OkHttpUtils.post().tag(this).url(url)
                .addParams("patrol_id", patrolId + "")
                .addParams("gis_info", gisInfo)
                .addParams("is_complete", isFinish + "")
                .addParams("pjcd", pjcd)
                .addParams("end_time", DateUtil.formatDate(TimeService.getCurrentTime(), null))
                .addParams("u_id", userId)
                .addParams("modular", modular)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        // On failure the full request payload is handed back so that the caller
                        // can persist it; the presenter saves it through LitePalDeal.
                        callback.onGisUploadError(R.string.wp_patrol_gis_upload_error, url, pjcd, patrolId,
                                gisInfo, isFinish, modular);
                    }

                    @Override
                    public void onResponse(String json, int id) {
                        try {
                            JSONObject resultObj = new JSONObject(json);
                            // Success needs a data field that reads as true; a missing or false
                            // field counts as a failed upload. For example,
                            // {"data":true,"propose_uname":"x"} reaches onGisUploaded with the
                            // whole object.
                            if (resultObj.optBoolean("data")) {
                                callback.onGisUploaded(isFinish, resultObj);
                            } else {
                                callback.onGisUploadError(R.string.wp_patrol_gis_upload_error, url, pjcd, patrolId,
                                        gisInfo, isFinish, modular);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not a JSON object is treated as a failed upload, so
                            // the payload is still handed back.
                            callback.onGisUploadError(R.string.wp_patrol_gis_upload_error, url, pjcd, patrolId,
                                    gisInfo, isFinish, modular);
                        }
                    }
                });
    }

}
