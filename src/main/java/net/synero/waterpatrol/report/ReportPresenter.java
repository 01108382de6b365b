/*
 * Runs the report screen's logic between ReportView and ReportModel. loadPatrolData parses the
 * "POSITION" JSON extra into the position field and shows its checkpoints with any saved
 * PatrolPoint. submitPatrol reads that same position, so it must be called afterwards. It merges
 * earlier hidden-trouble text and attachment ids into an UploadDataBean, then either submits it
 * directly or uploads the pictures first and submits from onFilesUploaded. On either error path
 * the bean is passed to LitePalDeal.savePatrolPoint before the view closes.
 */
package net.synero.waterpatrol.report;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.synero.baselibrary.base.mvpbase.presenter.BasePresenterImpl;
import net.synero.baselibrary.dbmodel.PatrolPoint;
import net.synero.baselibrary.dbmodel.UploadDataBean;
import net.synero.baselibrary.service.TimeService;
import net.synero.baselibrary.util.LitePalDeal;
import net.synero.baselibrary.util.SPUtils;
import net.synero.waterpatrol.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 上报表示器
 */

public class ReportPresenter extends BasePresenterImpl<ReportView, ReportModel> implements ReportRequestCallback {
    /**
     * Holds the parsed "POSITION" extra, which both loadPatrolData and submitPatrol read.
     */
    private JSONObject position = null;

    public ReportPresenter() {
        setModel(new ReportModel());
    }

    /**
     * 获取巡查整改点
     *
     * @param intent Activity意图值
     */
    public void loadPatrolData(Intent intent, Context ctx) {
        try {
            position = new JSONObject(intent.getStringExtra("POSITION"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A position without a checkpoint_list ends the screen with a message instead of showing
        // an empty form.
        JSONArray checkpoints = position.optJSONArray("checkpoint_list");
        if (checkpoints == null) {
            view.showMessageRes(R.string.wp_no_inspoint);
            view.closeView();
            return;
        }
        // Looks up earlier saved progress for this user, cell, project code and patrol; USERID
        // falls back to "-1" when unset.
        List<PatrolPoint> saves = DataSupport
                .where("u_id = ? and cell_id = ? and pjcd = ? and patrol_id = ?",
                        SPUtils.get(ctx, "USERID", "-1").toString(),
                        position.optString("cell_id"),
                        position.optString("pjcd"),
                        intent.getStringExtra("GIS_ID"))
                .find(PatrolPoint.class);
        // Only the first matching saved point is passed to the view; none gives null.
        if (saves == null || saves.size() == 0) {
            view.showCheckpoints(checkpoints, null);
        } else {
            view.showCheckpoints(checkpoints, saves.get(0));
        }
    }

    /**
     * 提交巡查信息
     *
     * @param checkpointSaveId   已巡查的检查点id
     * @param checkpointHiddenId 已巡查并发现问题的检查点id
     * @param pictures           附件集合
     */
    public void submitPatrol(JSONObject config, String pjcd,
                             String patrolId, String patrolType, String cellId,
                             String cellName, boolean isSafe, String hiddenTrouble,
                             String lgtd, String lttd, String checkpointSaveId,
                             String checkpointHiddenId, List<String> pictures) {
        String oldHidden = position.optString("hidden_trouble");
        // Keeps the earlier hidden-trouble text ahead of the new one, joined by ';': "crack" and
        // "leak" give "crack;leak".
        if (oldHidden != null && !oldHidden.trim().equals("")) {
            hiddenTrouble = oldHidden + ";" + hiddenTrouble;
        }
        // Earlier attachment ids are carried over so new upload ids are appended after them, not
        // put in their place.
        String oldAttachments = position.optString("before_pic");
        JSONObject ext = config.optJSONObject("APPEXT");
        // Both endpoints are built from APPEXT.ROOT_URL in the passed config.
        String url = ext.optString("ROOT_URL") + "/webapi/api/v2/slgc/patrol/patrol-upload";
        String upUrl = ext.optString("ROOT_URL") + "/webapi/api/v1/slgc/public/annexinfo-upload";
        UploadDataBean data = new UploadDataBean();
        data.reportUrl = url;
        data.uploadUrl = upUrl;
        data.userId = (String) getData("USERID", "");
        data.pjcd = pjcd;
        data.patrolId = patrolId;
        data.patrolType = patrolType;
        data.cellId = cellId;
        data.cellName = cellName;
        data.isSafe = isSafe;
        data.hiddenTrouble = hiddenTrouble;
        data.lgtd = lgtd;
        data.lttd = lttd;
        data.checkpointSaveId = checkpointSaveId;
        data.checkpointHiddenId = checkpointHiddenId;
        data.pictures = pictures;
        data.patrolTime = TimeService.getCurrentTime();
        // Blank earlier ids are normalised to "", so uploadFiles' equals("") check starts the list
        // without a leading comma.
        if (oldAttachments == null || oldAttachments.trim().equals("")) {
            data.beforePic = "";
        } else {
            data.beforePic = oldAttachments;
        }
        // With no pictures the upload step is skipped and the report is posted directly.
        if (pictures == null || pictures.size() == 0) {
            submitWithoutPictures(data);
        } else {
            submitWithPictures(data);
        }
    }

    /**
     * Does nothing if the view is already detached, so no request starts.
     */
    private void submitWithPictures(UploadDataBean data) {
        if (view != null) {
            view.showUploadProgress();
            model.uploadFiles(data, this);
        }
    }

    private void submitWithoutPictures(UploadDataBean data) {
        if (view != null) {
            view.showLoading(R.string.common_waitting_text);
            model.submitReport(data, this);
        }
    }

    @Override
    public void onSubmitSuccess() {
        if (view != null) {
            view.hideLoading();
            view.showSubmitSuccess();
            view.closeView();
        }
    }

    /**
     * The failed report is kept through LitePalDeal.savePatrolPoint before the screen closes.
     */
    @Override
    public void onSubmitError(UploadDataBean data, int errorTextId) {
        if (view != null) {
            view.hideLoading();
            view.showMessageRes(errorTextId);
            LitePalDeal.savePatrolPoint(data);
            view.closeView();
        }
    }

    /**
     * By now data.beforePic includes the new attachment ids, so the report step sends them.
     */
    @Override
    public void onFilesUploaded(UploadDataBean data) {
        if (view != null) {
            view.hideUploadProgress();
            submitWithoutPictures(data);
        }
    }

    /**
     * An upload failure is handled like a submit failure: the report is kept and the screen closes
     * without posting it.
     */
    @Override
    public void onFileUploadError(UploadDataBean data, int errorTextId) {
        if (view != null) {
            view.hideUploadProgress();
            view.hideLoading();
            view.showMessageRes(errorTextId);
            LitePalDeal.savePatrolPoint(data);
            view.closeView();
        }
    }

    @Override
    public void onProgress(int progress) {
        // Forwards a percentage from 0 to 100.
        view.showProgress(progress);
    }

    /**
     * 将不在mapIds中的检查点id字符拼凑起来
     *
     * @param checkpoints 所有检查点信息
     * @param mapIds      已找到的检查点信息
     * @return 拼凑好的检查点id字符
     */
    public String joinUncheckedIds(JSONArray checkpoints, HashMap mapIds) {
        // Returns the check_ids of checkpoints not found as keys in mapIds, comma-joined: ids 1,
        // 2, 3 with key 2 give "1,3". Keys must be Integer, since the lookup boxes an int. A
        // checkpoint without check_id counts as -1, and null checkpoints give "".
        String actualLostSaveId = "";
        if (checkpoints != null) {
            String lostSaveId = "";
            int size = checkpoints.length();
            for (int i = 0; i < size; i++) {
                int checkId = checkpoints.optJSONObject(i).optInt("check_id", -1);
                if (!mapIds.containsKey(checkId)) {
                    lostSaveId += checkId + ",";
                }
            }
            if (lostSaveId.length() > 0) {
                lostSaveId = lostSaveId.substring(0, lostSaveId.length() - 1);
            }
            actualLostSaveId = lostSaveId;
        }
        return actualLostSaveId;
    }

    /**
     * Joins all keys with commas in HashMap iteration order, which is not fixed: keys 4 and 7 may
     * give "4,7" or "7,4". An empty map gives "".
     */
    public String joinMapKeys(HashMap mapIds) {
        String ids = "";
        Iterator iterator = mapIds.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            ids += entry.getKey().toString() + ",";
        }
        if (ids.length() > 0) {
            ids = ids.substring(0, ids.length() - 1);
        }
        return ids;
    }
}
