package net.synero.waterpatrol.list;

import org.json.JSONArray;

public interface WaterPartrolListRequestCallback {
    void onRequestStart();
    /**
     * isNormal carries the duty flag used for the request.
     */
    void onDataLoaded(JSONArray array, boolean isNormal);
    void onRequestFailed(int messageRes);
}
