/*
 * Connects the view to FilesQueryModel. The config object's "APPEXT" entry supplies both data
 * URLs. prepareData chooses between asking to download the map, asking to unzip it, or showing the
 * map. The model's progress and result callbacks are forwarded to the view. Saved data triggers a
 * reload from cache, and an empty river cache starts a network request, whose success reloads the
 * cache again. River points are parsed into RiverBeans and filtered by distance with RxJava off
 * the main thread, and results are delivered on the main thread.
 */
package net.synero.filesquery.rmaps;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.synero.baselibrary.base.mvpbase.presenter.BasePresenterImpl;
import net.synero.baselibrary.util.SPUtils;
import net.synero.filesquery.R;
import net.synero.filesquery.common.FQ_URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FilesQueryPresenter extends BasePresenterImpl<FilesQueryview, FilesQueryModel> implements FilesQueryRequestCallback {

    protected JSONObject config;

    public FilesQueryPresenter(JSONObject config) {
        this.config = config;
        setModel(new FilesQueryModel());

    }

    /**
     * If the extracted folder exists, the map is shown. If only "zip/<dirName>.zip" exists, the
     * view is asked to confirm unzipping and the map is also shown. If neither exists, only the
     * download confirmation is shown.
     */
    public void prepareData(String dirName) {

        File data = new File(FQ_URL.bzhMapsDirectory + File.separator + dirName);
        if (!data.exists()) {
            File zip = new File(FQ_URL.bzhMapsDirectory + File.separator + "zip" + File.separator + dirName + ".zip");
            if (!zip.exists()) {
                showDownloadView();
                return;
            } else {
                showUnzipView();
            }
        }
        refreshView();
    }

    public void filterRivers(JSONArray data, String key) {

        if (data == null) return;

        // An empty key sends null to the view. Otherwise the match is a case-sensitive substring
        // test on "rv_nm", so the key "A" keeps "Big A River" but drops "big a river".
        if (TextUtils.isEmpty(key)) {
            view.updateRiverInfoList(null);
        } else {

            JSONArray temp = new JSONArray();
            for (int i = 0; i < data.length(); i++) {
                JSONObject river = data.optJSONObject(i);

                if (river.optString("rv_nm").contains(key)) {
                    temp.put(river);
                }
            }

            view.updateRiverInfoList(temp);
        }
    }

    public void downloadZip(Context context, String downloadPath) {
        model.downloadZip(context, downloadPath, this);
    }

    public void unzipFile(String fileName) {
        view.showUnzipProgress();
        model.unzip(fileName, this);
    }

    public void requestPointInfo() {

        // A config without an "APPEXT" object shows a config error instead of making a request.
        JSONObject appExt = config.optJSONObject("APPEXT");
        if (appExt == null) {
            view.showMessageRes(R.string.fq_common_config_error);
        } else {
            String requestUrl = appExt.optString("RIVER_POINT_INFO");
            model.fetchRiverPointInfo(context, requestUrl, this);
        }
    }

    public void requestLicense() {

        JSONObject appExt = config.optJSONObject("APPEXT");
        if (appExt == null) {
            view.showMessageRes(R.string.fq_common_config_error);
        } else {
            String requestUrl = appExt.optString("RIVER_LICENSE");
            model.fetchRiverLicense(context, requestUrl, this);
        }
    }

    @Override
    public void updateDownloadProgress(int progress) {
        view.setDownloadProgress(progress);
    }

    @Override
    public void onDownloadFinished(String desZipFilePath) {
        // The view dismisses its download dialog and starts the unzip flow itself through
        // startUnzipMap.
        view.dismissDownloadDialog();
        view.startUnzipMap();
    }

    @Override
    public void updateUnzipProgress(int progress) {
        view.setUnzipProgress(progress);
    }

    @Override
    public void onUnzipFinished() {
        view.hideUnzipProgress();
        view.showSituationMap();
    }

    @Override
    public void showError(int string_res_id) {
        view.dismissDownloadDialog();
        view.showMessageRes(string_res_id);
    }

    @Override
    public void onUnzipFailed() {
        // A failed unzip still falls back to showing the map after the message.
        view.hideUnzipProgress();
        view.showMessage("离线地图包解压失败！");
        view.showSituationMap();
    }

    public void showDownloadView() {
        view.confirmDownloadMap();
    }

    public void showUnzipView() {
        view.confirmUnzipMap();
    }

    public void refreshView() {
        if (view != null) {
            view.showSituationMap();
        }
    }

    @Override
    public void onDataSaved(String dataName) {
        // An answer that arrives after the screen is gone (destroy clears view) stays cached only.
        if (view == null) return;
        // The strings match the keys the model passes after storing each array.
        switch (dataName) {
            case "RiverPointInfo":
                loadRiversFromCache();
                break;
            case "river_license":
                loadLicenseFromCache();
                break;
        }
    }

    /**
     * 从SharePerference中读取河道点位信息
     */
    public void loadRiversFromCache() {

        // The cache is read and parsed on an io thread, and the list is delivered on the main
        // thread. A parse error yields an empty list.
        Observable.create(new Observable.OnSubscribe<List<RiverBean>>() {
            @Override
            public void call(Subscriber<? super List<RiverBean>> subscriber) {

                String rivers = (String) SPUtils.get(context, "RIVER_POINT_INFO", "");
                List<RiverBean> riverBeanList = new ArrayList<>();
                if (!rivers.equals("")) {
                    try {
                        JSONArray jsonArray = new JSONArray(rivers);
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                riverBeanList.add(toRiverBean(jsonObject));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                subscriber.onNext(riverBeanList);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<RiverBean>>() {
            @Override
            public void call(List<RiverBean> riverBeans) {
                // An empty list starts a network fetch. If that fetch saves a non-empty array,
                // onDataSaved calls this method again. An empty server answer saves nothing, so
                // the reloading stops. The view receives the empty list in either case.
                if (riverBeans.size() == 0) {
                    view.showMessage("当前没有点位信息，正在下载，请稍后！");
                    requestPointInfo();
                }
                view.onRiversLoaded(riverBeans);
            }
        });
    }

    /**
     * 从SharePerference中读取河道许可证信息
     */
    public void loadLicenseFromCache() {
        String river_license = (String) SPUtils.get(context, "RIVER_LICENSE", "");
        // An empty cache requests the licenses from the network. A cached array is handed to the
        // view, and an unparsable one sends null.
        if (river_license.equals("")) {
            requestLicense();
        } else {
            try {
                JSONArray jsonArray = new JSONArray(river_license);
                if (jsonArray != null && jsonArray.length() >= 0) {
                    view.setRiverInfos(jsonArray);
                    return;
                } else {
                    requestLicense();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                view.setRiverInfos(null);
                return;
            }

            view.setRiverInfos(null);

        }

    }

    /**
     * 装换成河道实体
     */
    private RiverBean toRiverBean(JSONObject river) {
        RiverBean riverBean = new RiverBean();
        riverBean.setName(river.optString("name"));
        // "data" holds JSON text, not an array. For "[[{\"x\":120.1,\"y\":30.2}]]" the bean
        // receives one point, LatLng(30.2, 120.1). A parse error leaves the bean with a name and
        // no points.
        String data = river.optString("data");
        try {
            JSONArray jsonArray = new JSONArray(data);
            // Uses only the first ring of the "data" geometry, none when "data" is empty. Each point
            // stores "x" as longitude and "y" as latitude, and LatLng takes latitude first.
            jsonArray = jsonArray.optJSONArray(0);
            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                LatLng latLng = new LatLng(jsonArray.optJSONObject(i).optDouble("y"), jsonArray.optJSONObject(i).optDouble("x"));
                riverBean.addPoint(latLng);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return riverBean;
    }

    /**
     * 返回当前位置的500米内的河道
     */
    public void filterRiversNear(final List<RiverBean> riverBeans, final LatLng currentLatlng) {
        Observable.create(new Observable.OnSubscribe<List<RiverBean>>() {
            @Override
            public void call(Subscriber<? super List<RiverBean>> subscriber) {

                List<RiverBean> riverBeanList = new ArrayList<>();
                // A river is kept as soon as any one of its points lies less than 500 metres in a
                // straight line from the location. The break adds each river at most once, in
                // input order. A river with no points is never kept.
                for (int i = 0; i < riverBeans.size(); i++) {
                    List<LatLng> points = riverBeans.get(i).getPoints();
                    for (int j = 0; j < points.size(); j++) {
                        double distance = AMapUtils.calculateLineDistance(points.get(j), currentLatlng);
                        if (distance < 500) {
                            riverBeanList.add(riverBeans.get(i));
                            break;
                        }
                    }
                }
                subscriber.onNext(riverBeanList);
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<RiverBean>>() {
            @Override
            public void call(List<RiverBean> riverBeanList) {
                view.showRivers(riverBeanList);
            }
        });
    }
}
