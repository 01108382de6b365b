/*
 * Base presenter that holds a typed view, a model and a context. attachView stores the view and
 * derives the context from it, and setModel stores the model; both must come before the data
 * methods, which go through the model. The config helpers read the stored "APPCONFIG" JSON string
 * and fall back to an empty object when it cannot be parsed. destroy releases the model and drops
 * the view but keeps the context and the model references.
 */
package net.synero.baselibrary.base.mvpbase.presenter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import net.synero.baselibrary.base.mvpbase.model.BaseModel;
import net.synero.baselibrary.base.mvpbase.view.BaseView;
import net.synero.baselibrary.service.LocationService;
import net.synero.baselibrary.util.AndroidUtil;
import net.synero.baselibrary.util.SPUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * MVP Presenter基类
 *
 */
public class BasePresenterImpl<T extends BaseView, P extends BaseModel> implements BasePresenter {

    protected T view;

    protected P model;

    public Context context;

    public static int code = 17;

    @Override
    public void start() {

    }

    @Override
    public void destroy() {
        if (model != null) {
            model.release();
        }
        view = null;
    }

    /**
     * The view is an activity, or a fragment whose activity becomes the context.
     */
    @Override
    public void attachView(@NonNull BaseView view) {
        this.view = (T)view;
        // For a Fragment view, the context is its activity, which is null if the fragment is not
        // attached at this point.
        this.context = view instanceof Fragment ? ((Fragment) view).getActivity() : (Context) view;
    }

    public void setModel(@NonNull BaseModel model) {
        this.model = (P) model;
    }

    //公用数据存取方法
    public Object getData(String key, Object defValue) {
        // Throws if setModel has not been called, because model is still null.
        return model.getData(context, key, defValue);
    }

    public void saveData(String key, Object value) {
        model.putData(context, key, value);
    }

    public void clearData() {
        model.clearData(context);
    }

    /**
     * Reads through the model, so setModel is required. Returns null when APPEXT is absent, and an
     * empty object when the stored text is not JSON, for example an empty string.
     */
    public JSONObject getAppExtConfig() {
        JSONObject appConfig = null;
        try {
            JSONObject app = new JSONObject(model.getData(context, "APPCONFIG","").toString());
            appConfig = app.optJSONObject("APPEXT");
        } catch (Exception e) {
            e.printStackTrace();
            appConfig = new JSONObject();
        }
        return appConfig;
    }

    /**
     * Unlike getAppExtConfig, this returns an empty object in both the missing and the unparsable
     * cases.
     */
    public JSONObject getAppExtOrEmpty() {
        JSONObject extConfig = getAppConfig().optJSONObject("APPEXT");
        return extConfig == null ? new JSONObject() : extConfig;
    }

    /**
     * Reads SPUtils directly, so it works before any model is set.
     */
    public JSONObject getAppConfig() {
        JSONObject appConfig = null;
        try {
            appConfig = new JSONObject(SPUtils.get(context, "APPCONFIG", "").toString());
        } catch (Exception e) {
            e.printStackTrace();
            appConfig = new JSONObject();
        }
        return appConfig;
    }

    /**
     * Removes every "web_" from each APPCODE before comparing, so both "web_news" and "news" match
     * the code "news". The first match wins, and the result is null when nothing matches or APPS
     * is missing.
     */
    public JSONObject findAppByCode(String code) {
        JSONObject retApp = null;
        JSONArray apps = getAppConfig().optJSONArray("APPS");
        if(apps != null) {
            for (int i = 0, s = apps.length(); i < s; i++) {
                JSONObject iApp = apps.optJSONObject(i);
                String appCode = iApp.optString("APPCODE");
                if(appCode.replace("web_", "")
                        .equals(code)) {
                    retApp = iApp;
                    break;
                }
            }
        }
        return retApp;
    }

    /**
     * Uses the context argument, not the field, and starts LocationService only if it is not
     * already running.
     */
    public void startLocationService(Context context) {
        if (!AndroidUtil.isServiceRunning(context, LocationService.class.getName())) {
            context.startService(new Intent(context, LocationService.class));
        }
    }
}
