package net.synero.filesquery.rmaps;

import net.synero.baselibrary.base.mvpbase.view.BaseView;

import org.json.JSONArray;

import java.util.List;

/**
 * 档案查询地图页面
 */
public interface FilesQueryview extends BaseView {

    /**
     * Licence list (river infos) for the search and the info windows.
     */
    void setRiverInfos(JSONArray riverInfoArray);

    /**
     * Full cached river list; the activity keeps it and filters the nearby ones.
     */
    void onRiversLoaded(List<RiverBean> riverBeanList);

    /**
     * Draws the given rivers.
     */
    void showRivers(List<RiverBean> riverList);

    void updateRiverInfoList(JSONArray jsonArray);

    void confirmDownloadMap();

    void dismissDownloadDialog();

    void setDownloadProgress(int percent);

    void confirmUnzipMap();

    void startUnzipMap();

    void showUnzipProgress();

    void hideUnzipProgress();

    void setUnzipProgress(int progress);

    void showSituationMap();
}
