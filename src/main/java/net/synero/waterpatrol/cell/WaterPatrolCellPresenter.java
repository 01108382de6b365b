/*
 * Drives the patrol screen by building request URLs from a configured root URL and passing them to
 * WaterPatrolCellModel, with itself as the callback; each callback becomes a view update.
 * setAppConfig must run before startPatrol or loadPatrolPoints, or those two only show a
 * no-root-URL message. A self-repeating Runnable on a static Handler fires every 30 seconds. Once
 * the view reports a patrol id, each firing serialises the view's buffered locations and uploads
 * them as a non-final GIS batch. The buffer is cleared after each upload outcome, whether it
 * succeeds or fails.
 */
package net.synero.waterpatrol.cell;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;

import java.util.Date;

import net.synero.baselibrary.base.mvpbase.presenter.BasePresenterImpl;
import net.synero.baselibrary.util.AndroidUtil;
import net.synero.baselibrary.util.DateUtil;
import net.synero.baselibrary.util.LitePalDeal;
import net.synero.waterpatrol.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaterPatrolCellPresenter extends BasePresenterImpl<WaterPatrolCellView, WaterPatrolCellModel> implements WaterPatrolCellRequestCallback {
    private JSONObject appConfig;
    private String rootUrl;
    /**
     * Holds the number of points whose is_patrol is not 1 in the most recently loaded list;
     * showCheckMessage reads it.
     */
    private int unpatrolledCount = 0;
    /**
     * Because it is static, every instance shares this one Handler, and destroy clears everything
     * queued on it.
     */
    private static Handler handler = new Handler();

    public WaterPatrolCellPresenter(Context context) {
        super();
        this.context = context;
        setModel(new WaterPatrolCellModel());
    }

    public void setAppConfig(JSONObject appConfig) {
        this.appConfig = appConfig;
        // Requires an APPEXT object in the config, or this line throws. A missing ROOT_URL becomes
        // an empty string, which the request methods reject.
        rootUrl = appConfig.optJSONObject("APPEXT").optString("ROOT_URL");
    }

    /**
     * 开始巡查
     *
     * @param privilegecode
     * @param type
     */
    public void startPatrol(String privilegecode, String type) {
        view.showLoading();
        // Loading is shown first and hidden again here, so the missing-URL path leaves no spinner
        // behind.
        if (TextUtils.isEmpty(rootUrl)) {
            view.hideLoading();
            view.showMessageRes(R.string.wp_common_no_root_url);
            return;
        }
        String url = rootUrl + "/webapi/api/v2/slgc/patrol/begin-patrol";
        // The user id comes from getData with an empty-string default.
        model.fetchPatrolId(context, url, (String) getData("USERID", ""), type, privilegecode, this);
    }

    public void loadPatrolPoints(String privilegecode, int patrolId, String type) {
        if (TextUtils.isEmpty(rootUrl)) {
            view.showMessageRes(R.string.wp_common_no_root_url);
            return;
        }
        String url = rootUrl + "/webapi/api/v2/slgc/patrol/patrol-point";
        model.loadPatrolPoints(url, privilegecode, patrolId, type, this);
    }

    /**
     * 请求开始
     */
    @Override
    public void onRequestStart() {
        view.showLoading();
    }

    /**
     * 请求失败
     *
     * @param strResId
     */
    @Override
    public void onRequestError(int strResId) {
        if (view != null) {
            view.hideLoading();
            view.showMessageRes(strResId);
        }
    }

    /**
     * 获取PatrolId成功
     *
     * @param patrolId
     */
    @Override
    public void onPatrolIdReceived(int patrolId) {
        view.hideLoading();
        view.showPatrolId(patrolId);
    }

    /**
     * 成功获取巡查点数据
     *
     * @param pointArray
     */
    @Override
    public void onPointsReceived(JSONArray pointArray) {
        view.hideLoading();
        showPoints(pointArray);
    }

    /**
     * GIS上传成功
     *
     * @param isFinish
     * @param resultObj
     */
    @Override
    public void onGisUploaded(boolean isFinish, JSONObject resultObj) {
        if (view != null) {
            view.hideLoading();
            // The batch was accepted, so the buffer is cleared to keep the same fixes out of the
            // next timer batch.
            view.getLocationList().clear();
            // propose_uname matters only for the final upload: a non-empty name shows the
            // proposer, and otherwise the plain finish prompt appears.
            String propose_uname = resultObj.optString("propose_uname");
            if (isFinish) {
                if (TextUtils.isEmpty(propose_uname)) {
                    view.showFinishPrompt();
                } else {
                    view.showProposer(propose_uname);
                }
            }
        }
    }

    /**
     * GIS上传失败,进行本地保存
     *
     * @param resId
     * @param patrolId
     * @param gisInfo
     * @param isFinish
     */
    @Override
    public void onGisUploadError(int resId, String url, String privilegecode, int patrolId, String gisInfo,
                                 boolean isFinish, String modular) {
        if (view != null) {
            view.hideLoading();
            view.showMessageRes(resId);
            // The failed batch is stored locally with the same URL, user and payload, and the
            // buffer is then cleared, so those fixes leave memory instead of riding along in the
            // next batch. The finish prompt still appears for a final upload.
            LitePalDeal.saveGisInfo(context, url,
                    "" + getData("USERID", ""), privilegecode, patrolId, gisInfo, isFinish, modular);
            view.getLocationList().clear();
            if (isFinish) {
                view.showFinishPrompt();
            }
        }
    }

    private void showPoints(JSONArray pointArray) {
        // A null or empty list ends the point display at once with a no-points message and the
        // finish prompt.
        if (pointArray == null || pointArray.length() == 0) {
            if (view != null) {
                view.showMessageRes(R.string.wp_nopos);
                view.showFinishPrompt();
            }
            return;
        }
        int size = pointArray.length();

        // For example, 5 points with 2 marked is_patrol 1 give an unpatrolledCount of 3, and the
        // progress shows 3 unpatrolled and 2 patrolled.
        unpatrolledCount = size - countPatrolled(pointArray);
        view.showPoints(pointArray);
        view.refreshList();
        view.showProgress(unpatrolledCount, size - unpatrolledCount);
    }

    private int countPatrolled(JSONArray pointArray) {
        int size = pointArray.length();
        int counter = 0;
        for (int i = 0; i < size; i++) {
            // Only an is_patrol value of exactly 1 counts; the 9999 default makes a missing field
            // count as unpatrolled.
            if (pointArray.optJSONObject(i).optInt("is_patrol", 9999) == 1) {
                counter++;
            }
        }
        return counter;
    }

    public void showCheckMessage(String content, String patrolMessage) {
        // content is a format string that takes the count. When every point is patrolled, the
        // patrolMessage passed in is shown unchanged; with 3 left, a content containing one %d
        // shows 3 in its place.
        if (unpatrolledCount != 0) {
            patrolMessage = String.format(content, unpatrolledCount);
        }
        if (view != null) {
            view.showCheckMessage(patrolMessage);
        }
    }

    public void uploadGis(JSONObject appConfig, int patrolId, String gisInfo, boolean isFinish, String privilegecode) {
        // Reads the config passed in (the timer passes view.getPatrolInfo()), not the field.
        // Unlike the request methods, this falls back to a fixed default when ROOT_URL is missing,
        // and APPCODE is sent as modular.
        JSONObject appExt = appConfig.optJSONObject("APPEXT");
        String rootUrl = appExt.optString("ROOT_URL", "http://192.168.160.199:8080");
        String patrolUrl = rootUrl + "/webapi/api/v2/slgc/patrol/gis-upload";
        model.uploadGisInfo(context, patrolUrl,
                (String) getData("USERID", ""), privilegecode, patrolId, gisInfo, isFinish,
                appConfig.optString("APPCODE"), this);
    }

    public void startLocationTimer() {
        // The first tick comes after 30 s, and each tick reposts itself, so each call starts one
        // more repeating chain.
        handler.postDelayed(new TimerRunnable(), 30000);
    }

    public String collectLocations() {
        // Builds one JSON object per buffered AMapLocation, in list order, with latitude under
        // lttd and longitude under lgtd. It returns "[]" when the view is gone or nothing is
        // buffered.
        JSONArray array = new JSONArray();
        if (view != null) {
            int size = view.getLocationList().size();
            for (int i = 0; i < size; i++) {
                AMapLocation location = view.getLocationList().get(i);
                JSONObject data = new JSONObject();
                try {
                    data.put("lttd", location.getLatitude());
                    data.put("lgtd", location.getLongitude());
                    // tm is the time of the location fix itself, not the time of sending.
                    data.put("tm", DateUtil.formatDate(new Date(location.getTime()), null));
                    data.put("locationtype", location.getLocationType());
                    data.put("satellites", location.getSatellites());
                    data.put("speed", location.getSpeed());
                    data.put("accuracy", location.getAccuracy());
                    data.put("bearing", location.getBearing());
                    data.put("type", "android_V_" + AndroidUtil.getVersionName(context));
                    array.put(data);
                } catch (JSONException e) {
                    // An entry that fails to serialise is skipped, and the rest are still sent.
                    e.printStackTrace();
                }
            }
        }
        return array.toString();
    }

    @Override
    public void destroy() {
        // Removing queued ticks before the base teardown stops the timer from firing after
        // destroy.
        handler.removeCallbacksAndMessages(null);
        super.destroy();
    }

    private class TimerRunnable implements Runnable {
        @Override
        public void run() {
            // The upload is skipped while no view is attached or the view reports -1 as its patrol
            // id; the tick still reschedules.
            if (view != null && view.getPatrolId() != -1) {
                try {
                    String locations = collectLocations();
                    uploadGis(view.getPatrolInfo(), view.getPatrolId(), locations, false, view.getProjectCode());
                } catch (Exception e) {
                    // Exceptions are swallowed so that the reschedule below always runs.
                    e.printStackTrace();
                }
            }
            // Reposts unconditionally; the chain ends only when destroy removes it.
            handler.postDelayed(this, 30000);
        }
    }
}
