/*
 * Callbacks through which LoginModel reports each request, with LoginPresenter as the
 * implementation: onRequestStart comes first, then either the matching result method or onError
 * with a string resource id.
 */
package net.synero.login;

import org.json.JSONArray;
import org.json.JSONObject;

public interface LoginRequestCallBack {
    /**
     * 请求处理前的初始化动作，此处为显示对话框
     */
    void onRequestStart();

    /**
     * 系统配置信息加载完成后的操作
     */
    void onAppConfigLoaded(String appCode,JSONObject appConfig);

    /**
     * 应用配置重新加载完成后的操作
     */
    void onAppConfigReloaded(JSONObject appConfig);

    /**
     * 登录验证成功后的操作
     */
    void onLoginSuccess(JSONArray userInfo,boolean isRemPwd,boolean isAutoLogin);

    /**
     * 菜单列表加载完成后的操作
     */
    void onMenuLoaded(JSONArray menuList);

    /**
     * 请求出错时的操作
     */
    void onError(int msgResId);
}
