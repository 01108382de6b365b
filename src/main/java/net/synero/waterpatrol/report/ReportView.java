package net.synero.waterpatrol.report;

import net.synero.baselibrary.base.mvpbase.view.BaseView;
import net.synero.baselibrary.dbmodel.PatrolPoint;

import org.json.JSONArray;

/**
 * 上报业务操作接口
 */

public interface ReportView extends BaseView {

    /**
     * 显示检查点
     *
     * @param checkpoints 检查点表
     * @param savedPoint  第一次巡查点信息
     */
    void showCheckpoints(JSONArray checkpoints, PatrolPoint savedPoint);

    /**
     * Shown after the server confirms the report was accepted.
     */
    void showSubmitSuccess();

    /**
     * 显示加载中动画
     *
     * @param waittingId 提示文字id
     */
    void showLoading(int waittingId);

    /**
     * The presenter calls this at the end of every submit result, success or failure.
     */
    void closeView();

    /**
     * 更新上传进度
     * @param progress 进度
     */
    void showProgress(int progress);

    /**
     * 隐藏上传进度窗口
     */
    void hideUploadProgress();

    /**
     * 显示上传进度窗口
     */
    void showUploadProgress();
}
