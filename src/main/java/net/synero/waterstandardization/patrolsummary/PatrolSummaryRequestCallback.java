/*
 * Receives the three stages of the summary request: start, failure with a string resource, and
 * parsed data.
 */
package net.synero.waterstandardization.patrolsummary;

import org.json.JSONObject;

public interface PatrolSummaryRequestCallback {
    void onStart();

    void onError(int errorRes);

    void onSuccess(JSONObject data);
}
