/*
 * Sends patrol results and attachment files to the server with OkHttpUtils form posts, and reports
 * each outcome through a ReportRequestCallback. uploadFiles posts all files in one multipart
 * request, turns the reply into a comma-separated id string with parseIds and passes it to
 * onUploadSuccess. uploadPatrol posts the report fields, with the picture ids sent as hidden_pic.
 * Both requests are tagged with this model, and network errors, unparsable replies and failed
 * results all reach the callback as string resource ids rather than exceptions.
 */
package net.synero.equippatrol.report;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.List;

import net.synero.baselibrary.base.mvpbase.model.BaseModel;
import net.synero.baselibrary.service.TimeService;
import net.synero.baselibrary.util.DateUtil;
import net.synero.equippatrol.R;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportModel extends BaseModel {

    /**
     * 向服务器发送巡检结果
     *
     * @param picIds        已上传的媒体文件id
     * @param rootUrl       服务器根地址
     * @param uId           用户id
     * @param deviceId      设备id
     * @param safeId        无隐患的巡检要素id
     * @param hiddenId      有隐患的巡检要素id
     * @param hiddenContent 隐患描述
     * @param patrolId      巡检id
     * @param assignUid     指派人id
     * @param callback      请求回调
     */
    public void uploadPatrol(String picIds, String rootUrl, String uId, String deviceId, String safeId, String hiddenId, String hiddenContent, String patrolId, String assignUid, final ReportRequestCallback callback) {
        String url = rootUrl + "/webapi/api/v2/slgc/patrol/device/patrol-upload";
        // patrol_begintime is the current time from TimeService at the moment the request is
        // built.
        OkHttpUtils.post().tag(this).url(url).addParams("device_id", deviceId).addParams("u_id", uId)
                .addParams("patrol_begintime", DateUtil.formatDate(TimeService.getCurrentTime(), null)).addParams("safe_id", safeId).addParams("hidden_id", hiddenId)
                .addParams("hidden_content", hiddenContent).addParams("hidden_pic", picIds).addParams("patrol_id", patrolId).addParams("assign_uid", assignUid).build()
                .execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                // Every network failure is reported as the same generic request-error string.
                callback.onRequestError(R.string.ep_common_request_error);
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    // Only a response whose "data" is true reports success; any other reply
                    // reports an error.
                    if (new JSONObject(response).optBoolean("data")) {
                        callback.onReportSuccess();
                    } else {
                        callback.onRequestError(R.string.ep_common_request_error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onRequestError(R.string.ep_common_request_error);
                }
            }
        });
    }

    /**
     * @param paths           需要上传的文件的路径列表
     * @param url             文件上传接口地址
     * @param callback        请求回调
     * @Description : 文件上传
     */
    public void uploadFiles(List<String> paths, String url, final ReportRequestCallback callback) {
        PostFormBuilder builder = OkHttpUtils.post().tag(this).url(url);
        File file = null;
        int len = paths.size();
        for (int i = 0; i < len; i++) {
            file = new File(paths.get(i));
            // Every file goes under the same form field name "file", each with its own file name,
            // so they all travel in one request.
            builder.addFile("file", file.getName(), file);
        }
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                e.printStackTrace();
                callback.onUploadFailed(R.string.ep_common_request_error);
            }

            @Override
            public void onResponse(String response, int i) {
                // 这里得到的应该是一个json数组，数组中的每项包含一个id字段（即媒体文件在服务器端的id）
                // 返回多个picIds给服务端
                String ids = parseIds(response);
                // A null from parseIds means the reply was not an array of objects, and it is
                // reported as a parse error rather than a network error.
                if (ids == null) {
                    callback.onUploadFailed(R.string.ep_common_dataparse_error);
                } else {
                    callback.onUploadSuccess(ids);
                }
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
                // progress is a fraction, so 0.37 is passed on as 37.
                callback.onUploadProgress((int) (progress * 100));
            }
        });
    }

    /**
     * Joins the "id" of each object, e.g. [{"id":12},{"id":7}] gives "12,7"; a missing id becomes
     * 0. A reply that is not an array of objects gives null.
     */
    private String parseIds(String results) {
        String ids = "";
        try {
            JSONArray array = new JSONArray(results);
            int len = array.length();
            for (int i = 0; i < len; i++) {
                ids += array.optJSONObject(i).optInt("id") + ",";
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // The trailing comma is cut, so "12,7," becomes "12,7"; an empty array leaves "", which is
        // not null and so still counts as a successful upload.
        return ids.length() > 1 ? ids.substring(0, ids.length() - 1) : ids;
    }
}
