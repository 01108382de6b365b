/*
 * Makes the HTTP calls for the position screen: load the positions list, begin a patrol, end a
 * patrol, and fetch a device's content. Each call builds its URL from the config's ROOT_URL and is
 * tagged with this model. It reports every outcome through EquipPatrolPositionRequsestCallback,
 * which the presenter implements. Loading and beginning close the screen when the server returns
 * no data. A successful end also posts a sticky refresh event.
 */
package net.synero.equippatrol.position;

import android.text.TextUtils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import net.synero.baselibrary.base.mvpbase.model.BaseModel;
import net.synero.baselibrary.common.MsgEvent;
import net.synero.baselibrary.service.TimeService;
import net.synero.baselibrary.util.DateUtil;
import net.synero.equippatrol.R;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
  *Description：Model层
  */
public class EquipPatrolPositionModel extends BaseModel {

    /**
     * 获取位置列表数据
     */
    public void fetchPositions(String patrolId, String userId, String pjcd, JSONObject config, String isDuty, EquipPatrolPositionRequsestCallback callback) {
        String url = config.optString("ROOT_URL") + "/webapi/api/v1/slgc/patrol/device/point" +
                "?user_id=@user_id@&patrol_id=@patrol_id@&pjcd=@pjcd@&is_duty=@is_duty@";
        // Replaces the placeholders with the raw values. For example, userId "u1", an empty
        // patrolId, a null pjcd and isDuty "true" give
        // "...?user_id=u1&patrol_id=&pjcd=&is_duty=true".
        url = url.replace("@user_id@",userId).replace("@patrol_id@",patrolId).replace("@pjcd@",TextUtils.isEmpty(pjcd) ? "" :pjcd).replace("@is_duty@", isDuty);
        OkHttpUtils.get()
                .tag(this)
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // Without the list the screen has nothing to show, so a failed request
                        // closes it.
                        callback.hideLoading();
                        callback.showErrorRes(R.string.ep_common_request_error);
                        callback.closeView();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        callback.hideLoading();
                        JSONArray projs = null;
                        try {
                            // Expects an object with a "data" array. A body that is not a JSON
                            // object throws here and is reported as a parse error.
                            projs = new JSONObject(response).optJSONArray("data");
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.showErrorRes(R.string.ep_common_dataparse_error);
                            callback.closeView();
                            return;
                        }
                        // An empty list is treated like a failure: the screen shows a message and
                        // closes.
                        if (projs == null || projs.length() == 0) {//没有请求到数据，关闭
                            callback.showErrorRes(R.string.ep_no_proj);
                            callback.closeView();
                        } else {
                            // Hands back the patrolId it was given unchanged, so the presenter can
                            // tell a load made with an empty id.
                            callback.onPositionsLoaded(projs,patrolId);
                        }
                    }
                });
    }

    /**
     * 启动巡检
     * @param config
     * @param pjcd
     * @param uid
     * @param modular
     * @param callback
     */
    public void beginPatrol(JSONObject config, String pjcd, String uid, String modular, EquipPatrolPositionRequsestCallback callback) {
        String url = config.optString("ROOT_URL") + "/webapi/api/v2/slgc/patrol/device/patrol-begin";

        OkHttpUtils.post()
                .tag(this)
                .url(url)
                .addParams("pjcd", TextUtils.isEmpty(pjcd) ? "" :pjcd)
                .addParams("u_id", uid)
                .addParams("modular", modular)
                .addParams("patrol_begintime", DateUtil.formatDate(TimeService.getCurrentTime(),null))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        callback.hideLoading();
                        callback.showErrorRes(R.string.ep_common_request_error);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        callback.hideLoading();
                        try {
                            JSONObject data = new JSONObject(response).optJSONObject("data");
                            if (data != null && data.length() > 0) {
                                // Falls back to -1 when the response has no patrol_id. The id goes
                                // to the view, which stores it and reloads the list.
                                int insid = data.optInt("patrol_id", -1);
                                callback.onPatrolIdReceived(insid);
                            } else {//没有返回数据
                                // No patrol id means the patrol cannot run, so the screen closes.
                                callback.showErrorRes(R.string.ep_cannot_getinsid);
                                callback.closeView();
                            }
                        } catch (Exception e) {
                            // A body that is not JSON is only logged, and loading has already been
                            // hidden above.
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * 结束巡检
     * @param config 
     * @param patrolID
     * @param pjcd
     * @param proposeId
     * @param modular
     * @param callback
     */
    public void endPatrol(JSONObject config, int patrolID, String pjcd, String proposeId, String modular, EquipPatrolPositionRequsestCallback callback) {
        String url = config.optString("ROOT_URL") + "/webapi/api/v2/slgc/patrol/device/patrol-end";

        OkHttpUtils.post()
                .tag(this)
                .url(url)
                .addParams("patrol_id", patrolID + "")
                .addParams("patrol_endtime", DateUtil.formatDate(TimeService.getCurrentTime(),null))
                .addParams("pjcd", TextUtils.isEmpty(pjcd) ? "" : pjcd)
                .addParams("propose_id",proposeId)
                .addParams("modular", modular)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        callback.hideLoading();
                        callback.showErrorRes(R.string.ep_common_request_error);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        callback.hideLoading();
                        try {
                            JSONObject data = new JSONObject(response).optJSONObject("data");
                            // Success is a boolean "data" inside the "data" object; a missing
                            // inner object throws and is reported as an error.
                            if(data.optBoolean("data")){
                                callback.showErrorRes(R.string.ep_end_success);
                                // Sticky, so a subscriber that registers after this post still
                                // receives it; the screen then closes.
                                MsgEvent.postSticky(new MsgEvent("MSG_PROJPOS_REFRESH"));
                                callback.closeView();
                            } else {
                                // The patrol stays running and the screen stays open, so the user
                                // can try ending it again.
                                callback.showErrorRes(R.string.ep_end_error);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.showErrorRes(R.string.ep_end_error);
                        }
                    }
                });
    }


    /**
     * The URL comes ready-built from the presenter. Failures go to onRequestFailed and leave the
     * screen open, unlike the positions load.
     */
    public void fetchContent(String deviceId, String url, EquipPatrolPositionRequsestCallback callback){
        OkHttpUtils.get()
                .tag(this)
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        callback.onRequestFailed(R.string.common_request_error);
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        try {
                            // The inner "data" object is passed on as is, and the presenter checks
                            // it for content_list.
                            JSONObject content = new JSONObject(response).optJSONObject("data");
                            callback.onContentLoaded(content);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onRequestFailed(R.string.common_dataparse_error);
                        }
                    }
                });
       
    }
    
}
