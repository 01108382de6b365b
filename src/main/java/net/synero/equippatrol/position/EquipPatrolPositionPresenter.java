/*
 * Connects the position screen to its model. The screen calls loadPositions, beginPatrol,
 * endPatrol or loadDeviceContent. Each shows the loading dialog and hands the work to the model,
 * with this presenter as the callback. The callback methods forward results to the view. A list
 * loaded with an empty patrol id leads to the begin prompt. A patrol id from a begin call goes to
 * the view's setPatrolId, which triggers another load.
 */
package net.synero.equippatrol.position;

import net.synero.baselibrary.base.mvpbase.presenter.BasePresenterImpl;
import net.synero.equippatrol.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
  *Description：包含列表项目的Presenter
  */
public class EquipPatrolPositionPresenter extends BasePresenterImpl<EquipPatrolPositionListView,EquipPatrolPositionModel> implements
        EquipPatrolPositionRequsestCallback {

    public EquipPatrolPositionPresenter() {
        setModel(new EquipPatrolPositionModel());
    }

    public void loadPositions(String patrolId, String userId, String pjcd, JSONObject config, String isDuty) {
        view.showLoading();
        // Without config no URL can be built, so the screen closes before any request.
        if (config == null) {
            showErrorRes(R.string.ep_common_config_error);
            view.closeView();
            return;
        }
        model.fetchPositions(patrolId, userId, pjcd, config, isDuty, this);
    }

    public void beginPatrol(JSONObject config,String pjcd, String uid, String modular) {
        view.showLoading();
        if (config == null) {
            // Unlike loadPositions, a missing config here shows only a message and leaves the
            // screen open.
            view.showMessageRes(R.string.ep_common_config_error);
            return;
        }
        model.beginPatrol(config, pjcd, uid, modular, this);
    }

    public void endPatrol(JSONObject config, int patrolID, String pjcd, String proposeId, String modular) {
        view.showLoading();
        model.endPatrol(config, patrolID, pjcd, proposeId, modular, this);
    }

    @Override
    public void showErrorRes(int error) {
        if (view != null) {
            // Errors reported by the model appear as a toast, not as the view's error dialog.
            view.showMessageRes(error);
        }
    }

    @Override
    public void hideLoading() {
        if (view != null) {
            view.hideLoading();
        }
    }

    @Override
    public void closeView() {
        if (view != null) {
            view.closeView();
        }
    }

    @Override
    public void onPositionsLoaded(JSONArray projects, String id) {
        view.showPositions(projects);

        // An empty id means the list was loaded with no running patrol, so the user is asked
        // whether to begin one.
        if(id == ""){
            view.showConfirmDialog(context.getString(R.string.ep_start_or_not));
        }
    }

    @Override
    public void onPatrolIdReceived(int patrolId) {
        view.setPatrolId(patrolId);
    }

    /**获取设备巡检内容*/
    public void loadDeviceContent(String deviceId, String rootUrl){
        // replace applies only to the query literal, so deviceId "D7" gives rootUrl +
        // ".../content?device_id=D7".
        String url = rootUrl + "/webapi/api/v1/slgc/patrol/device/content" +
                "?device_id=@device_id@".replace("@device_id@",deviceId);
        view.showLoading();
        model.fetchContent(deviceId, url, this);
    }

    @Override
    public void onContentLoaded(JSONObject content) {
        if(view != null){
            view.hideLoading();

            JSONArray itemList = content.optJSONArray("content_list");
            // A device with no check items shows a message instead of opening an empty report.
            if(itemList == null || itemList.length() == 0){
                view.showMessageRes(R.string.ep_equip_no_items);
            } else {
                view.openReport(content);
            }

        }
    }

    @Override
    public void onRequestFailed(int messageRes) {
        if(view != null){
            view.hideLoading();
            view.showMessageRes(messageRes);
        }
    }
}
