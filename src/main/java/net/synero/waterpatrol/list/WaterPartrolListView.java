/*
 * Screen operations the presenter drives beyond BaseView: the project list with its time base, the
 * urgency dialog, the type chooser and text errors.
 */
package net.synero.waterpatrol.list;

import net.synero.baselibrary.base.mvpbase.view.BaseView;

import org.json.JSONArray;
import org.json.JSONObject;

public interface WaterPartrolListView extends BaseView {

    void showProjectList(JSONArray data,long time);

    void showUrgencyDialog();

    void showTypeDialog(JSONObject projData);

    void showErrorMessage(String message);

}
