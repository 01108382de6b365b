/*
 * Results of SigninModel's requests, delivered to the presenter: a start, an error string
 * resource, a loaded list or a sign-in outcome.
 */
package net.synero.waterstandardization.signin;

import org.json.JSONArray;

public interface SigninRequestCallBack {
    void onRequestStart();

    void onError(int resId);

    void onDataLoaded(JSONArray data);

    void onSigninResult(boolean status);
}
