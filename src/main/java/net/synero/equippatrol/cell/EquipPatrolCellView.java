/*
 * Base view extended with displaying a cell array and leaving the screen.
 */
package net.synero.equippatrol.cell;

import net.synero.baselibrary.base.mvpbase.view.BaseView;

import org.json.JSONArray;

public interface EquipPatrolCellView extends BaseView {
    void showCells(JSONArray cells);
    void exit();
}
