/*
 * Presenter for the report screen that sends upload requests to a ReportModel it creates in its
 * constructor and turns the model's callbacks into view calls. uploadFiles shows a progress
 * display and, on success, passes the returned ids to the view's submitWithPicIds; uploadReport
 * shows loading and, on success, sends a refresh event and closes the screen. Every callback
 * checks for an attached view first, so a result that arrives after the view is gone is dropped.
 */
package net.synero.equippatrol.report;

import java.util.List;

import net.synero.baselibrary.base.mvpbase.presenter.BasePresenterImpl;

public class ReportPresenter extends BasePresenterImpl<ReportActivity, ReportModel> implements ReportRequestCallback  {
    public ReportPresenter() {
        setModel(new ReportModel());
    }

    public void uploadReport(String picIds, String rootUrl, String uId, String deviceId, String safeId, String hiddenId, String hiddenContent, String patrolId, String assignUid) {
        // Unlike the callbacks, the request methods call the view without a null check, so they
        // need an attached view.
        view.showLoading();
        model.uploadPatrol(picIds, rootUrl, uId, deviceId, safeId, hiddenId, hiddenContent, patrolId, assignUid, this);
    }

    public void uploadFiles(List<String> fileList, String url) {
        view.showProgress();
        model.uploadFiles(fileList, url, this);
    }

    @Override
    public void onUploadProgress(int uploadProgress) {
        if (view != null) {
            view.updateProgress(uploadProgress);
        }
    }

    @Override
    public void onUploadFailed(int msgID) {
        if (view != null) {
            view.showMessageRes(msgID);
            view.hideLoading();
        }
    }

    @Override
    public void onUploadSuccess(String ids) {
        if (view != null) {
            view.hideLoading();
            view.submitWithPicIds(ids);
        }
    }

    /**
     * Hides loading before showing the message.
     */
    @Override
    public void onRequestError(int msgID) {
        if (view != null) {
            view.hideLoading();
            view.showMessageRes(msgID);
        }
    }

    @Override
    public void onReportSuccess() {
        if (view != null) {
            view.hideLoading();
            view.sendRefreshEvent();
            view.closeActivity();
        }
    }
}
