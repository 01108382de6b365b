/*
 * Lets the model report a request's start, its parsed array with the duty flag, or a failure.
 */
package net.synero.waterpatrol.list;

import org.json.JSONArray;

public interface WaterPartrolListRequestCallback {
    void onRequestStart();
    void onDataLoaded(JSONArray array, boolean isDuty);
    void onRequestFailed(int messageRes);
}
