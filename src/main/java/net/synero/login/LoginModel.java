/*
 * Network layer of the login flow, built on OkHttpUtils, with every request tagged by this model.
 * Each method first calls onRequestStart, then answers the LoginRequestCallBack with either its
 * result method or onError carrying a string resource id. Two methods fetch the app config for an
 * app code, login posts the credentials, and loadMenuList fetches the menu for a user. The
 * presenter chains these calls and decides what each answer means.
 */
package net.synero.login;

import android.util.Log;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import net.synero.baselibrary.base.mvpbase.model.BaseModel;
import net.synero.baselibrary.util.MD5;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginModel extends BaseModel {

    /**
     * 根据应用码获取应用配置参数
     *
     * @param apiUrl
     * @param appCode
     * @param callBack
     */
    public void loadAppConfig(String apiUrl, final String appCode, final LoginRequestCallBack callBack) {
        // The code is spliced into the template at the @appCode@ placeholder, so …/cfg/@appCode@
        // with A01 becomes …/cfg/A01.
        final String url = apiUrl.replace("@appCode@", appCode);
        callBack.onRequestStart();
        OkHttpUtils.get().tag(this).url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                callBack.onError(R.string.login_config_error);
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonData = new JSONObject(response);
                    // Only STATU equal to success together with a non-empty RESULT object counts
                    // as loaded; a missing STATU gives an empty string and is treated as a
                    // failure.
                    if (jsonData.optString("STATU").equals("success")) {
                        JSONObject jData = jsonData.optJSONObject("RESULT");
                        if (jData == null || jData.length() == 0) {
                            callBack.onError(R.string.login_config_error);
                            return;
                        }
                        callBack.onAppConfigLoaded(appCode, jData);
                    } else {
                        callBack.onError(R.string.login_config_error);
                    }
                } catch (Exception e) {
                    // JSON parse failures, and exceptions thrown from inside onAppConfigLoaded,
                    // are reported as a parse error.
                    e.printStackTrace();
                    callBack.onError(R.string.common_dataparse_error);
                }
            }
        });
    }


    /**
     * 根据应用码获取应用配置参数
     *
     * @param apiUrl
     * @param appCode
     * @param callBack
     */
    public void loadAppConfigObject(String apiUrl, String appCode, final LoginRequestCallBack callBack) {
        // Unlike loadAppConfig, this accepts an empty RESULT object and reports through
        // onAppConfigReloaded; the presenter feeds it the app code it already saved.
        callBack.onRequestStart();
        final String url = apiUrl.replace("@appCode@", appCode);
        OkHttpUtils.get().tag(this).url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                callBack.onError(R.string.login_config_error);
            }

            @Override
            public void onResponse(String response, int id) {
                JSONObject appConfig = null;
                try {
                    JSONObject jsonData = new JSONObject(response);
                    if (jsonData.optString("STATU").equals("success")) {
                        appConfig = jsonData.optJSONObject("RESULT");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onError(R.string.common_dataparse_error);
                    // Returns so that a parse failure is not reported a second time as a config
                    // error.
                    return;
                }
                if (appConfig != null) {
                    callBack.onAppConfigReloaded(appConfig);
                } else {
                    callBack.onError(R.string.login_config_error);
                }
            }
        });
    }

    /**
     * 进行登录验证
     *
     * @param user
     * @param pwd
     */
    public void login(final String user, String pwd, String loginUrl, final boolean isRemPwd, final boolean isAutoLogin, final LoginRequestCallBack callBack) {
        callBack.onRequestStart();
        // The password is sent as MD5.md5HexGbk of the typed text, while user goes as typed.
        OkHttpUtils.post().tag(this).url(loginUrl).addParams("user", user).addParams("password", MD5.md5HexGbk(pwd)).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                callBack.onError(R.string.common_request_error);
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonData = new JSONObject(response);
                    // The data array is passed on even when it is missing or empty; the presenter
                    // treats null or empty as wrong credentials.
                    JSONArray jsonArr = jsonData.optJSONArray("data");
                    callBack.onLoginSuccess(jsonArr, isRemPwd, isAutoLogin);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onError(R.string.common_dataparse_error);
                }
            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // Logs the thread on which the request is prepared.
                Log.e("tctc", "onBefore: " + Thread.currentThread());
            }
        });
    }

    /**
     * 获取菜单列表
     *
     * @param menuUrl
     */
    public void loadMenuList(String menuUrl, final LoginRequestCallBack callBack) {
        callBack.onRequestStart();
        OkHttpUtils.get().tag(this).url(menuUrl).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                callBack.onError(R.string.common_request_error);
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonData = new JSONObject(response);
                    JSONObject err = jsonData.optJSONObject("error");
                    // Any error object in the reply fails the request; otherwise data goes on,
                    // possibly null, and the presenter then replaces it with a default menu.
                    if (err == null) {
                        JSONArray jsonArr = jsonData.optJSONArray("data");
                        callBack.onMenuLoaded(jsonArr);
                    } else {
                        callBack.onError(R.string.common_load_error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onError(R.string.common_dataparse_error);
                }
            }
        });
    }


}
