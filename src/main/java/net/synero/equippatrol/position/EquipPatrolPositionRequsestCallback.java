/*
 * Reports from the model after each HTTP call. The presenter implements it and forwards each
 * report to the position screen.
 */
package net.synero.equippatrol.position;

import org.json.JSONArray;
import org.json.JSONObject;

/**
  *Description：位置列表中转数据接口
  */
public interface EquipPatrolPositionRequsestCallback {
    void showErrorRes(int errorRes);

    void hideLoading();

    void closeView();

    void onPositionsLoaded(JSONArray projects,String id);

    void onPatrolIdReceived(int patrolId);

    void onContentLoaded(JSONObject content);

    void onRequestFailed(int messageRes);
}
