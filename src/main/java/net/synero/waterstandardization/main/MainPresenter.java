/*
 * Presenter for the main screen. It reads the app config to build the menu, the home page URL, the
 * row count and the service root URL, and it routes menu clicks to web pages, ARouter modules or
 * plain activities. On login it runs the update check, the version check and the log upload. A
 * version mismatch resets the saved login state and sends the view to the login screen. UpdateUtil
 * is kept in a field so destroy can cancel its work.
 */
package net.synero.waterstandardization.main;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;

import com.alibaba.android.arouter.launcher.ARouter;

import java.util.HashMap;

import net.synero.baselibrary.base.BaseActivity;
import net.synero.baselibrary.base.mvpbase.presenter.BasePresenterImpl;
import net.synero.baselibrary.util.AndroidUtil;
import net.synero.baselibrary.util.SPUtils;
import net.synero.baselibrary.util.TimeUtils;
import net.synero.baselibrary.util.UpdateUtil;
import net.synero.waterstandardization.R;
import net.synero.waterstandardization.app.MyApplication;
import net.synero.waterstandardization.common.Module;
import net.synero.waterstandardization.web_sx.WebActivity_SX;
import net.synero.web.WebActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainPresenter extends BasePresenterImpl<MainView, MainModel> implements UpdateUtil.OnQuitLoginListener, MainRequestCallBack {
    //菜单项编码表
    private static HashMap menuCodeMap = new HashMap();
    static {
        menuCodeMap.put("xc","");
        menuCodeMap.put("txl", "");
        menuCodeMap.put("xtsz", "");
        menuCodeMap.put("sbxc", "");
        menuCodeMap.put("szxc", "");
        menuCodeMap.put("oa", "");
        menuCodeMap.put("qd", "");
        menuCodeMap.put("xcdc", "");
        menuCodeMap.put("jdkh", "");
    }
    /**
     * Set by checkUpdate; destroy cancels its work only when it is non-null.
     */
    private UpdateUtil updateUtil;

    //检查应用更新
    public void checkUpdate(BaseActivity activity) {
        // The update root URL comes from the XTGX_URL field of the config extension.
        String rootUrl = getAppExtOrEmpty().optString("XTGX_URL");
        updateUtil = new UpdateUtil();
        updateUtil.checkUpdate(activity, rootUrl, this);
    }

    //监听到有应用更新
    @Override
    public void onNeedUpdate() {
        // Tells the view that an update exists, using a tip resource.
        view.showTip(R.string.main_can_update);
    }

    @Override
    public void destroy() {
        if(updateUtil != null) {
            updateUtil.cancelAll();
        }
        super.destroy();
    }
    //获取主页菜单数组
    public JSONArray getMenuApps() {
        // An item is shown when APPSHOW is true and it is either the xtsz item or its APPNAME
        // matches a menu_name in the server MENULIST. It is added once for each matching server
        // entry. If MENULIST is not a valid JSON array, the catch leaves the menu empty.
        JSONArray menuArray = new JSONArray();
        JSONArray apps = getAppConfig().optJSONArray("APPS");
        if (apps != null) {
            int appsLength = apps.length();
            try {
                JSONArray serverMenuArray = new JSONArray(getData("MENULIST", "") + "");
                int serverMenuNum = serverMenuArray.length();
                for (int i = 0; i < appsLength; i++) {
                    JSONObject app = apps.optJSONObject(i);
                    if (app.optBoolean("APPSHOW")) {
                        String code = app.optString("APPCODE");
                        // The xtsz item skips the server list check, so it is present whenever
                        // APPSHOW is set.
                        if (code.equals("xtsz"))
                            menuArray.put(app);
                        else{
                            for (int j = 0; j < serverMenuNum; j++) {
                                JSONObject serverMenu= serverMenuArray.optJSONObject(j);
                                if (serverMenu.optString("menu_name").equals(app.optString("APPNAME"))){
                                    menuArray.put(app);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.e("MainPresenter", "getMenuArray: " + menuArray.toString());
        return menuArray;
    }

    //获取主页h5页面链接
    public String getMainPageUrl() {
        JSONObject extendConfig = getAppConfig().optJSONObject("APPEXT");
        if (extendConfig != null) {
            // Replaces the @user_id@ placeholder with the stored USERID. With no APPEXT config the
            // URL is empty.
            return extendConfig.optString("MAIN_PAGE", "").replace("@user_id@", SPUtils.get(MyApplication.getInstance(),"USERID","").toString());
        } else {
            return "";
        }
    }

    //获取菜单行数
    public int getMenuRowNum() {
        JSONObject extendConfig = getAppConfig().optJSONObject("APPEXT");
        if (extendConfig != null) {
            // The default is 2 rows when the key or the extension is missing.
            return extendConfig.optInt("MAIN_MENU_ROWNUM", 2);
        } else {
            return 2;
        }
    }

    //调用webview加载js脚本
    public void evaluateScript(String script) {
        // From KitKat on the script runs through evaluateJavascript and its result is logged.
        // Older versions load it as a javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.getWebView().evaluateJavascript(script,
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            logResult(value); }
                        private void logResult(String result) {
                            Log.e("TAG", "onReceiveValue=============" + result);
                        }
                    });
        } else {
            view.getWebView().loadUrl("javascript:" + script);
        }
    }

    //获取缓存上传服务使用的根链接
    public String getRootUrl() {
        JSONObject xcApp = findAppByCode("xc");
        // Without an app with code xc there is no root URL.
        JSONObject extConfig = xcApp == null ? null : xcApp.optJSONObject("APPEXT");
        return extConfig == null ? "" : extConfig.optString("ROOT_URL");
    }

    /**
     * 主页菜单项点击事件
     *
     * @param userInfo 用户信息
     * @param context  上下文
     * @param vh       view持有者
     */
    public void onMenuItemClick(JSONObject userInfo, Context context, MenuGridViewAdapter.ViewHolder vh) {
        // A web_ or web$sx_ code opens the matching web activity. The checks below still run
        // afterwards, so a code that is also in Module's maps opens a second screen.
        String appCode = vh.item.optString("APPCODE");
        if (appCode.startsWith("web_")) {
            //跳转到web页面
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("URL", vh.item.optString("APPURL"));
            intent.putExtra("NAME", vh.item.optString("APPNAME"));
            context.startActivity(intent);
        }

        if (appCode.startsWith("web$sx_")) {
            //跳转到web页面
            Intent intent = new Intent(context, WebActivity_SX.class);
            intent.putExtra("URL", vh.item.optString("APPURL"));
            intent.putExtra("NAME", vh.item.optString("APPNAME"));
            context.startActivity(intent);
        }
        // 如果点击了已经适配了的ARouter模块
        String arouterPath = Module.routePaths.get(appCode);
        if (arouterPath != null) {
            //跳转到各模块
            ARouter.getInstance()
                    .build(arouterPath)
                    .withString("MODULECONFIG", vh.item.toString())
                    .withString("APPCODE", appCode)
                    .withString("USER_INFO", userInfo.toString())
                    .navigation();
            return;
        }
        // 如果点击了未适配ARouter的模块
        Class clz = Module.activityClasses.get(appCode);
        if (clz != null) {
            Intent clickIntent = new Intent(context, clz);
            clickIntent.putExtra("MODULECONFIG", vh.item.toString());
            context.startActivity(clickIntent);
            return;
        }
        if (TextUtils.isEmpty(vh.item.optString("URL"))) {
            return;
        }
    }

    //检测版本一致性，版本不一致强制退出
    public void checkVersion(BaseActivity activity) {
        // Compares the installed version name with the saved VERSION value after trimming both.
        // Any difference, including a missing saved value, logs the user out.
        String curVersion= AndroidUtil.getVersionName(MyApplication.getInstance()).trim();
        String beforeVersion=((String) model.getData(context, "VERSION","")).trim();
        if(!curVersion.equals(beforeVersion)){
            onQuitLogin(activity);
        }
    }


    public MainPresenter() {
        setModel(new MainModel());
    }



    //退出登录重置登录信息
    @Override
    public void onQuitLogin(Context context) {
        // Turns off auto-login, clears the user id and marks the app as quit before showing login,
        // so the next start does not skip the login screen.
        SPUtils.put(context,"AUTOLOGIN",false);
        SPUtils.put(context,"USERID","");
        SPUtils.put(context,"ISQUIT",true);
        view.navigateToLogin();

    }

    /**
     * 向服务器上传系统日志*/
    public void uploadSysLog(){
        String signatureRootUrl = getAppConfig().optJSONObject("APPEXT").optString("SIGNATURE_ROOT_URL");
        // The log endpoint is built only when SIGNATURE_ROOT_URL is set; an empty root means no
        // upload.
        String postUrl =!TextUtils.isEmpty(signatureRootUrl)? signatureRootUrl + "/webapi/api/v1/basic/data/manage?key=s_sys_log_info":"";
        if(!TextUtils.isEmpty(postUrl)) {
            String userId=(String)SPUtils.get(context,"USERID","");
            String userName=(String)SPUtils.get(context,"USERNAME",  "");
            String realName=(String)SPUtils.get(context,"REALNAME","");
            // The log content is built from the stored user name and real name, and the source
            // from the device info and version name, using string resources as formats.
            String content=String.format(context.getString(R.string.login_upload_userinfo), userName,realName);
            String source =String.format(context.getString(R.string.login_upload_source), AndroidUtil.getDeviceInfo()+"",AndroidUtil.getVersionName(context)+"");
            String time= TimeUtils.getCurrentTime();
            model.uploadLog(postUrl,userId,content,source,time);
        }
    }
}
