/*
 * Contract through which WaterPatrolCellModel reports request start, the patrol id, the point
 * list, GIS upload results and errors back to WaterPatrolCellPresenter. Errors carry Android
 * string resource ids.
 */
package net.synero.waterpatrol.cell;

import org.json.JSONArray;
import org.json.JSONObject;

public interface WaterPatrolCellRequestCallback {

    void onRequestError(int strResId);

    void onPointsReceived(JSONArray pointArray);

    void onGisUploaded(boolean isFinish, JSONObject resultObj);

    void onPatrolIdReceived(int patrolId);

    void onRequestStart();

    void onGisUploadError(int resId, String url, String privilegecode,
                          int patrolId, String gisInfo, boolean isFinish, String modular);
}
