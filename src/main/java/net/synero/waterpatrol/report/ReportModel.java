/*
 * Sends a patrol report to the server in one or two HTTP steps and reports each outcome to a
 * ReportRequestCallback. uploadFiles posts every attachment in one multipart request, turns the
 * returned ids into a comma-joined list, adds them to data.beforePic, and signals onFilesUploaded.
 * submitReport then posts the report fields, including that beforePic, as form parameters. Any
 * network or parse failure hands the same UploadDataBean back through an error callback.
 */
package net.synero.waterpatrol.report;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;

import net.synero.baselibrary.base.mvpbase.model.BaseModel;
import net.synero.baselibrary.dbmodel.UploadDataBean;
import net.synero.baselibrary.util.DateUtil;
import net.synero.waterpatrol.R;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上报模型实现类
 */

public class ReportModel extends BaseModel {

    /**
     * 上传附件文件
     *
     * @param data     上报信息
     * @param listener 请求回调
     */
    public void uploadFiles(final UploadDataBean data, final ReportRequestCallback listener) {
        PostFormBuilder postFormBuilder = OkHttpUtils.post().tag(this).url(data.uploadUrl);
        int amount = data.pictures.size();
        // Each picture path becomes a part under the same field name "file", so the server
        // receives them as one multi-file form.
        for (int i = 0; i < amount; i++) {
            File file = new File(data.pictures.get(i));
            postFormBuilder.addFile("file", file.getName(), file);
        }
        postFormBuilder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                e.printStackTrace();
                // The data object is passed back so the caller can keep the unsent report.
                listener.onFileUploadError(data, R.string.wp_patrol_upload_error);
            }

            @Override
            public void onResponse(String s, int i) {
                // Appends new ids to any earlier ones without a leading comma: "" plus "15,16"
                // gives "15,16", while "12" gives "12,15,16".
                if (data.beforePic.equals("")) {
                    data.beforePic += parseIds(s);
                } else {
                    data.beforePic += "," + parseIds(s);
                }
                listener.onFilesUploaded(data);
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                // The library reports a fraction from 0 to 1; the int cast truncates, so 0.375
                // becomes 37.
                listener.onProgress((int) (progress * 100));
            }
        });
    }

    /**
     * 解析附件上传结果，将各附件id以逗号拼接
     */
    private String parseIds(String s) {
        // Builds "id," for each element, then drops the last comma: [{"id":15},{"id":16}] gives
        // "15,16," and then "15,16".
        String ids = "";
        try {
            JSONArray idsArr = new JSONArray(s);
            int size = idsArr.length();
            for (int i = 0; i < size; i++) {
                // optInt yields 0 when "id" is absent; a non-object element makes optJSONObject
                // return null, and the exception is caught below.
                ids += idsArr.optJSONObject(i).optInt("id") + ",";
            }
        } catch (Exception e) {
            // On a parse failure, the ids collected before it are still returned.
            e.printStackTrace();
        }
        // An empty result stays "", and a single id such as "5," is still trimmed to "5".
        if (ids.length() > 1) {
            ids = ids.substring(0, ids.length() - 1);
        }
        return ids;
    }

    /**
     * 上传巡查信息
     *
     * @param data     上报信息
     * @param listener 请求回调
     */
    public void submitReport(final UploadDataBean data, final ReportRequestCallback listener) {
        // The boolean isSafe is sent as "1" or "0"; every other field is sent as held in data.
        OkHttpUtils.post().tag(this).url(data.reportUrl)
                .addParams("pjcd", data.pjcd)
                .addParams("patrol_id", data.patrolId)
                .addParams("patrol_type", data.patrolType)
                .addParams("cell_id", data.cellId)
                .addParams("is_safe", data.isSafe ? "1" : "0")
                .addParams("cell_name", data.cellName)
                .addParams("u_id", data.userId)
                .addParams("patrol_tm", DateUtil.formatDate(data.patrolTime, null))
                .addParams("hidden_trouble", data.hiddenTrouble)
                .addParams("lgtd", data.lgtd)
                .addParams("lttd", data.lttd)
                .addParams("before_pic", data.beforePic)
                .addParams("checkpoint_save_id", data.checkpointSaveId)//巡查过的检查点id
                .addParams("checkpoint_hidden_id", data.checkpointHiddenId)//发现问题的巡查点id
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        e.printStackTrace();
                        listener.onSubmitError(data, R.string.wp_patrol_upload_error);
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        try {
                            JSONObject result = new JSONObject(s);
                            // Success only when the response's "data" is true; a missing or false
                            // value takes the same error path as a network failure.
                            if (result.optBoolean("data")) {
                                listener.onSubmitSuccess();
                            } else {
                                listener.onSubmitError(data, R.string.wp_patrol_upload_error);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A body that is not a JSON object is also reported as a submit error.
                            listener.onSubmitError(data, R.string.wp_patrol_upload_error);
                        }
                    }
                });
    }

}
