/*
 * Screen calls the presenter makes: show the grouped positions, store a new patrol id, prompt to
 * begin, close the screen, and open a device report.
 */
package net.synero.equippatrol.position;

import net.synero.baselibrary.base.mvpbase.view.BaseView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
  *Description：包含位置列表的View
  */
public interface EquipPatrolPositionListView extends BaseView {

    void showPositions(JSONArray result);

    void setPatrolId(int patrolId);

    void showConfirmDialog(String msg);//显示确认对话框

    public void closeView();//关闭界面

    void openReport(JSONObject content);
}
