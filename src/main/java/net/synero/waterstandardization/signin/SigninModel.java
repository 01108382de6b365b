/*
 * Makes the two HTTP calls of the sign-in screen with OkHttpUtils and reports back only through
 * SigninRequestCallBack. Each call invokes onRequestStart first. The network callback then either
 * delivers parsed data or reports an error string resource: request failures map to
 * common_request_error, and unparseable responses map to common_dataparse_error.
 */
package net.synero.waterstandardization.signin;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import net.synero.baselibrary.base.mvpbase.model.BaseModel;
import net.synero.waterstandardization.R;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 该模块负责查询已签到的数据，并且提交新的签到结果
 */
public class SigninModel extends BaseModel {

    /**
     * 请求加载已签到列表
     */
    public void requestSigninList(String rootUrl, final SigninRequestCallBack callBack, String userId) {
        //请求地址
        String requestUrl = rootUrl + "/webapi/api/v1/slgc/public/usersigninlist?userId=@userId@".replace("@userId@", userId);
        // The URL above swaps the @userId@ placeholder for the user id, so user 42 gives
        // usersigninlist?userId=42. onRequestStart runs before sending so the presenter can show
        // its wait dialog.
        callBack.onRequestStart();
        OkHttpUtils.get()
                //声明标识tag
                .tag(this)
                //请求地址
                .url(requestUrl)
                //构建请求
                .build()
                //回调接口绑定
                .execute(new StringCallback() {

                    /**
                     * @param call 请求载体
                     * @param e 异常
                     * @param id 请求id
                     */
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        callBack.onError(R.string.common_request_error);
                    }

                    @Override
                    public void onResponse(String res, int id) {
                        try {
                            JSONObject jo = new JSONObject(res);
                            // optJSONArray returns null when data is missing or is not an array.
                            // That null is passed on to onDataLoaded, which the presenter treats
                            // as an empty list.
                            JSONArray data = jo.optJSONArray("data");
                            callBack.onDataLoaded(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callBack.onError(R.string.common_dataparse_error);
                        }
                    }
                });
    }

    /**
     * signinOrOut true means a sign-in and is sent as status 0. False is a sign-out, sent as
     * status 1; these are the same codes the list's sign_status uses.
     */
    public void postSignin(String rootUrl, String longitude, String latitude, final boolean signinOrOut, final SigninRequestCallBack callBack, String userId) {
        //请求地址
        String requestUrl = rootUrl + "/webapi/api/v1/slgc/public/addnewusersignin";

        callBack.onRequestStart();
        OkHttpUtils.post()
                //声明标识tag
                .tag(this)
                //请求地址
                .url(requestUrl)
                .addParams("user_id", userId)
                .addParams("lgtd", longitude)
                .addParams("lttd", latitude)
                .addParams("status", signinOrOut ? "0" : "1")
                //构建请求
                .build()
                //回调接口绑定
                .execute(new StringCallback() {

                    /**
                     * @param call 请求载体
                     * @param e 异常
                     * @param id 请求id
                     */
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        callBack.onError(R.string.common_request_error);
                    }

                    @Override
                    public void onResponse(String res, int id) {
                        try {
                            JSONObject jo = new JSONObject(res);
                            JSONObject data = jo.optJSONObject("data");
                            // With no data object in the response, data is null and this line
                            // throws. The catch below turns that into common_dataparse_error.
                            boolean isResultOk = data.optBoolean("result");
                            // Only an explicit result of true counts as success. A missing or
                            // false result reports signin_signin_failed.
                            if(isResultOk){
                                //签到结果正确
                                callBack.onSigninResult(signinOrOut);
                            }else{
                                callBack.onError(R.string.signin_signin_failed);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callBack.onError(R.string.common_dataparse_error);
                        }
                    }
                });
    }

}
