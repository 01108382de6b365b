/*
 * Lets PatrolSummaryModel report a request's start, its failure as a string resource id, or its
 * parsed data.
 */
package net.synero.waterstandardization.patrolsummary_sms;

import org.json.JSONObject;

public interface PatrolSummaryRequestCallback {
    void onRequestStart();

    void onRequestError(int resId);

    void onRequestSuccess(JSONObject data);
}
