package net.synero.login;

import net.synero.baselibrary.base.mvpbase.view.BaseView;

import org.json.JSONObject;

/**
 * 登录View
 */
public interface LoginView extends BaseView {
    /**
     * Opens the app-code dialog.
     */
    void showAppCodeDialog();

    /**
     * Closes the app-code dialog.
     */
    void hideAppCodeDialog();

    /**
     * Shows an error on the user-name field.
     */
    void showUserNameError(int resId);

    /**
     * Shows an error on the password field.
     */
    void showPasswordError(int resId);

    /**
     * Ticks "remember password" and fills in the given password.
     */
    void fillRememberedPassword(String password);

    /**
     * Sets the info line.
     */
    void setInfoText(String info);

    /**
     * Sets the title line.
     */
    void setTitleText(String title);

    /**
     * Submits the login with the current inputs.
     */
    void submitLogin();

    /**
     * Clears the password field.
     */
    void clearPassword();

    /**
     * Returns the text of the password field.
     */
    String getPassword();

    /**
     * Saves the user and goes on to the main screen.
     */
    void onLoginResult(JSONObject data);

    /**
     * Shows an error on the app-code field.
     */
    void showAppCodeError(int resId);
}
