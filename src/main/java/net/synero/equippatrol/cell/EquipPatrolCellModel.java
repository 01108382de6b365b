/*
 * Performs the HTTP calls for the cell screen through OkHttpUtils and reports the results through
 * an EquipPatrolCellRequsestCallback. loadCells fills placeholders in a GET URL built on the
 * config's ROOT_URL, and endPatrol posts form parameters. Each response handler first calls
 * onRequestComplete to hide loading, then reports outcomes as message resource ids through
 * showError, including success, and may request exit. Failures in loadCells always request exit,
 * while endPatrol failures leave the screen open.
 */
package net.synero.equippatrol.cell;

import android.text.TextUtils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import net.synero.baselibrary.base.mvpbase.model.BaseModel;
import net.synero.baselibrary.service.TimeService;
import net.synero.baselibrary.util.DateUtil;
import net.synero.equippatrol.R;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class EquipPatrolCellModel extends BaseModel {

    public void loadCells(String patrolId, String userId, String pjcd, JSONObject appExt,
          String isDuty, final EquipPatrolCellRequsestCallback callback) {
        // A missing ROOT_URL leaves the URL starting with the path alone.
        String url = appExt.optString("ROOT_URL") + "/webapi/api/v1/slgc/patrol/device/point?user_id=@user_id@&patrol_id=@patrol_id@&pjcd=@pjcd@&is_duty=@is_duty@";
        // Values are inserted as given. patrolId, userId and isDuty must be non-null because
        // String.replace throws on a null replacement, while a null or empty pjcd becomes "".
        url = url.replace("@user_id@", userId).replace("@patrol_id@", patrolId)
                .replace("@pjcd@",TextUtils.isEmpty(pjcd)?"" :pjcd)
                .replace("@is_duty@",isDuty);
        OkHttpUtils.get().tag(this).url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On a network failure, loading is hidden, an error is shown and the screen is
                // asked to close.
                callback.onRequestComplete();
                callback.showError(R.string.ep_common_request_error);
                callback.onExitRequested();
            }

            @Override
            public void onResponse(String respStr, int id) {
                callback.onRequestComplete();
                JSONObject root;
                JSONArray cells = null;
                //如果解析错误，请求位置分类异常
                try {
                    root = new JSONObject(respStr);
                    // optJSONArray gives null when "data" is missing or is not an array, which
                    // leads to the no-project branch below instead of the parse error.
                    cells = root.optJSONArray("data");
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.showError(R.string.ep_common_dataparse_error);
                    callback.onExitRequested();
                    return;
                }
                // An empty list is treated the same as no projects: the error is shown and the
                // screen exits.
                if (cells == null || cells.length() == 0) {
                    callback.showError(R.string.ep_no_proj);
                    callback.onExitRequested();
                    return;
                }
                callback.showCells(cells);
            }
        });
    }

    /**
     * Ends the patrol; success is read from data.data.
     */
    public void endPatrol(JSONObject appExt, int patrolId, String pjcd, String proposeId, String modular,
          final EquipPatrolCellRequsestCallback callback) {
        // The URL uses the same ROOT_URL base as loadCells, but this endpoint is on the v2 path.
        String url = appExt.optString("ROOT_URL") + "/webapi/api/v2/slgc/patrol/device/patrol-end";
        // patrolId is sent as a decimal string, a null or empty pjcd is sent as "", and the end
        // time comes from TimeService formatted by DateUtil.
        OkHttpUtils.post().tag(this).url(url)
                .addParams("patrol_id", patrolId + "")
                .addParams("patrol_endtime", DateUtil.formatDate(TimeService.getCurrentTime(), null))
                .addParams("pjcd", TextUtils.isEmpty(pjcd) ? "" : pjcd)
                .addParams("propose_id", proposeId)
                .addParams("modular", modular)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                callback.onRequestComplete();
                callback.showError(R.string.ep_common_request_error);
            }

            @Override
            public void onResponse(String respStr, int id) {
                callback.onRequestComplete();
                JSONObject object;
                try {
                    object = new JSONObject(respStr);
                    // If "data" is missing, object becomes null and the catch below reports an error.
                    object = object.optJSONObject("data");
                    // optBoolean gives false when the value is absent or not a boolean, so only a
                    // response like {"data":{"data":true}} counts as success.
                    boolean result = object.optBoolean("data");
                    if (result) {
                        // The success text goes through showError, which only displays the
                        // resource as a message, and the screen then exits.
                        callback.showError(R.string.ep_end_success);
                        callback.onExitRequested();
                    } else {
                        callback.showError(R.string.ep_end_error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.showError(R.string.ep_end_error);
                }
            }
        });
    }
}
