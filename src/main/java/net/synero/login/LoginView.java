package net.synero.login;

import net.synero.baselibrary.base.mvpbase.view.BaseView;

import org.json.JSONObject;

/**
 * 登录View
 * The names are the ones LoginPresenter and LoginActivity share; several do not say what they do,
 * so each is described by what the activity does.
 */
public interface LoginView extends BaseView {
    /**
     * Opens the app-code dialog.
     */
    void showLoading2();

    /**
     * Closes the app-code dialog.
     */
    void hideLoading2();

    /**
     * Shows an error on the user-name field.
     */
    void showErrorResId(int resId);

    /**
     * Shows an error on the password field.
     */
    void showToastResId(int resId);

    /**
     * Ticks "remember password" and fills in the given password.
     */
    void showMessage2(String str);

    /**
     * Sets the info line.
     */
    void showErrorText(String str);

    /**
     * Sets the title line.
     */
    void showToastText(String str);

    /**
     * Submits the login with the current inputs.
     */
    void clearInputs();

    /**
     * Clears the password field.
     */
    void navigateToHome();

    /**
     * Returns the text of the password field.
     */
    String getUserName();

    /**
     * Saves the user and goes on to the main screen.
     */
    void onLoginResult(JSONObject data);

    /**
     * Shows an error on the app-code field.
     */
    void setInputHint(int resId);
}
