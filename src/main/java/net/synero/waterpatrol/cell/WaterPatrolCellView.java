/*
 * Contract the patrol screen fulfils for the presenter. It has display methods for points,
 * progress, messages and end-of-patrol prompts, plus getters for the patrol id, project code, the
 * config read by uploadGis, and the mutable location buffer that the presenter serialises and
 * clears.
 */
package net.synero.waterpatrol.cell;

import com.amap.api.location.AMapLocation;

import java.util.ArrayList;

import net.synero.baselibrary.base.mvpbase.view.BaseView;

import org.json.JSONArray;
import org.json.JSONObject;

public interface WaterPatrolCellView extends BaseView {

    void showProgress(int unpatrolled, int patrolled);

    void showPoints(JSONArray pointArray);

    void showCheckMessage(String vitalMessage);

    void showPatrolId(int patrolId);

    void showProposer(String proposerName);

    void showFinishPrompt();

    void refreshList();

    JSONObject getPatrolInfo();

    int getPatrolId();

    ArrayList<AMapLocation> getLocationList();

    String getProjectCode();
}
