/*
 * Drives the login flow between LoginView and LoginModel and receives every model reply as the
 * LoginRequestCallBack. login checks, in order, for a saved app code, the ISQUIT flag, empty
 * fields and a LOGIN_LOGIN address. A successful login leads to a menu request, and the menu reply
 * saves the menu and user data before handing the user JSON to the view. userInfo is set in
 * onLoginSuccess and read by saveUserInfo and onMenuLoaded, so those depend on a non-empty login
 * reply.
 */
package net.synero.login;

import android.text.TextUtils;

import java.util.Date;

import net.synero.baselibrary.base.mvpbase.presenter.BasePresenterImpl;
import net.synero.baselibrary.util.AndroidUtil;
import net.synero.baselibrary.util.DateUtil;
import net.synero.baselibrary.util.SPUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter extends BasePresenterImpl<LoginView, LoginModel> implements LoginRequestCallBack {

    JSONObject userInfo;

    public LoginPresenter() {
        setModel(new LoginModel());
    }

    /**
     * 提交应用码
     *
     * @param apiUrl  应用配置接口地址
     * @param appCode 应用码
     */
    public void submitAppCode(String apiUrl, String appCode) {
        if (TextUtils.isEmpty(appCode)) {
            view.showAppCodeError(R.string.login_appcode_not_null);
            return;
        }
        model.loadAppConfig(apiUrl, appCode, this);
    }

    @Override
    public void onRequestStart() {
        view.showLoading();
    }

    @Override
    public void onAppConfigLoaded(String appCode, JSONObject appConfig) {
        view.hideLoading();
        // A valid config closes the app code dialog and is saved under APPCODE and APPCONFIG;
        // titles are refreshed only when it holds an APPEXT object.
        view.hideAppCodeDialog();
        SPUtils.put(context, "APPCODE", appCode);
        SPUtils.put(context, "APPCONFIG", appConfig.toString());

        JSONObject jsonObject = appConfig.optJSONObject("APPEXT");
        if (jsonObject != null) {
            // The info text is LOGIN_INFO, then V, then the app version, so Demo and 1.2 give
            // DemoV1.2.
            view.setInfoText(jsonObject.optString("LOGIN_INFO") + "V" + AndroidUtil.getVersionName(context));
            view.setTitleText(jsonObject.optString("LOGIN_TITLE"));
        }
    }


    @Override
    public void onError(int msgResId) {
        // Skipped when no view is attached, so late replies do not touch a missing view.
        if (view != null) {
            view.hideLoading();
            view.showMessageRes(msgResId);
        }
    }

    /**
     * @param apiUrl
     */
    public void reloadAppConfig(String apiUrl) {
        // Reuses the app code stored by onAppConfigLoaded; an empty code is still sent in the
        // request.
        String appCode = SPUtils.get(context, "APPCODE", "").toString();
        model.loadAppConfigObject(apiUrl, appCode, this);
    }


    @Override
    public void onAppConfigReloaded(JSONObject appConfig) {
        view.hideLoading();
        //进行验证
        saveData("ISQUIT", false);
        saveData("APPCONFIG", appConfig.toString());
        // Re-enters login through the view with ISQUIT now false, so the normal field checks
        // follow the reload.
        view.submitLogin();
    }

    /**
     * 根据提供的账号密码进行验证
     *
     * @param apiUrl     应用码接口地址
     * @param user       登录账号
     * @param pwd        密码
     * @param isRemPwd   是否记住密码
     * @param isAutoLogin 是否自动登录
     */
    public void login(String apiUrl, String user, String pwd, boolean isRemPwd, boolean isAutoLogin) {
        String appCode = getData("APPCODE", "").toString();
        if (TextUtils.isEmpty(appCode)) {
            view.showAppCodeDialog();
            return;
        }
        // With ISQUIT set, the flag is cleared and the config is reloaded first;
        // onAppConfigReloaded then resubmits, so the fields are checked on the second pass.
        boolean isQuit = (boolean) getData("ISQUIT", false);
        if (isQuit) {
            saveData("ISQUIT", false);
            reloadAppConfig(apiUrl);
            return;
        }
        if (TextUtils.isEmpty(user)) {
            view.showUserNameError(R.string.login_username_not_null);
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            view.showPasswordError(R.string.login_password_not_null);
            return;
        }
        JSONObject jo =getAppExtConfig();
        String loginUrl = jo.optString("LOGIN_LOGIN");
        if (TextUtils.isEmpty(loginUrl)) {
            view.showMessage(context.getString(R.string.login_not_find_loginurl));
            return;
        }

        model.login(user, pwd, loginUrl, isRemPwd, isAutoLogin, this);
    }


    @Override
    public void onLoginSuccess(JSONArray jsonArr, boolean isRemPwd, boolean isAutoLogin) {
        // Both choices are stored before the reply is judged, so they are kept even when the
        // credentials fail.
        saveData("REMEMBERPWD", isRemPwd);
        saveData("AUTOLOGIN", isAutoLogin);
        if (jsonArr == null || jsonArr.length() == 0) {
            view.hideLoading();
            view.showMessageRes(R.string.login_user_or_pwd_error);
            view.clearPassword();
        } else {
            // Only the first element of data is used as the user record.
            userInfo = jsonArr.optJSONObject(0);
            //获取菜单
            String menuUrl = getAppExtConfig().optString("MENULIST_URL");
            if (TextUtils.isEmpty(menuUrl)) {
                view.hideLoading();
                view.showMessage(context.getString(R.string.login_not_find_menulisturl));
                return;
            }
            // The user_id replaces @u_id@, so …/menu/@u_id@ with 42 gives …/menu/42; an absent id
            // leaves an empty string.
            menuUrl = menuUrl.replace("@u_id@", userInfo.optString("user_id", ""));
            model.loadMenuList(menuUrl, this);
        }
    }

    public void saveUserInfo() {
        model.putData(context, "logintime", DateUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm"));
        model.putData(context, "VERSION", AndroidUtil.getVersionName(context));
        model.putData(context, "USERINFO", userInfo.toString());
        model.putData(context, "USERID", userInfo.optString("user_id", ""));
        String uname = userInfo.optString("user_name");
        // Spaces are removed from the names, so x y is stored as xy.
        model.putData(context, "USERNAME", uname == null ? "" : uname.replace(" ", ""));
        String rname = userInfo.optString("real_name");
        model.putData(context, "REALNAME", rname == null ? "" : rname.replace(" ", ""));
        model.putData(context, "DEPID", userInfo.optString("dep_id", ""));
        // REMEMBERPWD was saved in onLoginSuccess; without it, any stored password is overwritten
        // with an empty string.
        if ((boolean) model.getData(context, "REMEMBERPWD", false)) {
            model.putData(context, "PASSWORD", view.getPassword());
        } else {
            model.putData(context, "PASSWORD", "");
        }
        model.putData(context, "ISSIGN", userInfo.optBoolean("is_sign", true));
        // Inspector status is true only when role_id, once trimmed, equals 14.
        boolean isInspector = userInfo.optString("role_id", "").trim().equals("14");
        model.putData(context, "ISINSPECTOR", isInspector);
        model.putData(context, "is_agree_privacy", true);
    }

    @Override
    public void onMenuLoaded(JSONArray menuList) {
        // An empty or missing menu is replaced by a one-item array whose only entry has a
        // menu_name, so MENULIST still gets one item.
        if (menuList == null || menuList.length() == 0) {
            JSONArray menuArr = new JSONArray();
            JSONObject jo = new JSONObject();
            try {
                jo.put("menu_name", "系统设置");
                menuArr.put(jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            saveData("MENULIST", menuArr.toString());
        } else {
            saveData("MENULIST", menuList.toString());
        }
        saveUserInfo();
        // The view receives userInfo only after the menu and user data have been saved.
        view.onLoginResult(userInfo);
    }

    /**
     * 自动填充密码
     */
    public void autoFillPassword() {
        boolean isRemPwd = (boolean) getData("REMEMBERPWD", false);
        if (isRemPwd) {
            view.fillRememberedPassword(getData("PASSWORD", "").toString());
        }
    }

    public void showLoginInfo() {
        String currAppCode = getData("APPCODE", "") + "";
        // Without a saved app code, the default info text is shown and the app code dialog is
        // opened. With a saved code, titles come from the app's ext config unless auto login is
        // on.
        if (TextUtils.isEmpty(currAppCode)) {
            view.setInfoText(context.getString(R.string.login_info) + "V" + AndroidUtil.getVersionName(context));
            //直接加载APPCODE的对话框
            view.showAppCodeDialog();
        } else {
            //是否为自动登录显示登录标题
            boolean autoLogin = (boolean) getData("AUTOLOGIN", false);
            if (!autoLogin) {//不是自动登录情况
                JSONObject json = getAppExtConfig();
                view.setInfoText(json.optString("LOGIN_INFO") + "V" + AndroidUtil.getVersionName(context));
                view.setTitleText(json.optString("LOGIN_TITLE"));
            }
        }
    }

}
