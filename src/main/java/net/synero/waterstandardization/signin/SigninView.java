/*
 * Operations SigninPresenter calls on the sign-in screen: text and button setters, list display,
 * the button animation, and access to the app JSON and the record adapter.
 */
package net.synero.waterstandardization.signin;

import net.synero.baselibrary.base.mvpbase.view.BaseView;

import org.json.JSONArray;
import org.json.JSONObject;

public interface SigninView extends BaseView {
    void setDayText(String text);

    void setTimeText(String text);

    void setButtonText(String text);

    void setSigninEnabled(boolean enabled);

    void setButtonBackground(int drawable);

    void setCountText(String text);

    void showSignedList(JSONArray data);

    void showWaitMessage(String msg);

    void animateSigninButtonOut();

    JSONObject getAppJson();

    SigninedRecAdapter getAdapter();
}
