/*
 * Connects the cell view and model, and acts as the model's callback so that request results reach
 * the view. Each callback checks for a null view before use.
 */
package net.synero.equippatrol.cell;

import net.synero.baselibrary.base.mvpbase.presenter.BasePresenterImpl;
import net.synero.equippatrol.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class EquipPatrolCellPresenter extends BasePresenterImpl<EquipPatrolCellView,EquipPatrolCellModel> implements EquipPatrolCellRequsestCallback {
    public EquipPatrolCellPresenter() {
        setModel(new EquipPatrolCellModel());
    }



    /**
     * appExt supplies ROOT_URL. Without it, the presenter reports a configuration error and exits,
     * and no request is made.
     */
    public void loadCells(String patrolId, String userId, String pjcd, JSONObject appExt, String isDuty) {
        view.showLoading();
        if (appExt == null) {
            showError(R.string.ep_common_config_error);
            view.exit();
            return;
        }
        model.loadCells(patrolId, userId, pjcd, appExt, isDuty, this);
    }

    @Override
    public void showError(int msgId) {
        // Routes errors to showMessageRes, so they appear as toasts rather than dialogs.
        if(view!=null)
            view.showMessageRes(msgId);
    }

    @Override
    public void onRequestComplete() {
        if(view!=null)
            view.hideLoading();
    }

    @Override
    public void onExitRequested() {
        if(view!=null)
            view.exit();
    }

    @Override
    public void showCells(JSONArray cells) {
        if(view!=null)
            view.showCells(cells);
    }
}
