/*
 * Lets the model report request start, failure and loaded projects.
 */
package net.synero.equippatrol.list;

import org.json.JSONArray;

public interface EquipPatrolListRequestCallback {
    void onRequestStart();

    void onRequestError(int msgid);

    void onProjectsLoaded(JSONArray projects, boolean isDuty);

}
