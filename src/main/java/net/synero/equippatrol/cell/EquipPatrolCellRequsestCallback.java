/*
 * Callbacks through which the model reports errors, completion, exit requests and loaded cells.
 */
package net.synero.equippatrol.cell;

import org.json.JSONArray;

public interface EquipPatrolCellRequsestCallback {

    void showError(int msgId);
    void onRequestComplete();
    void onExitRequested();
    void showCells(JSONArray cells);
}
