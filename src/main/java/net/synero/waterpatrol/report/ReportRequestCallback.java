/*
 * Callbacks that ReportModel uses to report upload progress, file-upload results and submit
 * results back to its presenter.
 */
package net.synero.waterpatrol.report;

import net.synero.baselibrary.dbmodel.UploadDataBean;

/**
 * 上报请求回调
 */

public interface ReportRequestCallback {
    void onSubmitSuccess();

    void onSubmitError(UploadDataBean data, int errorTextId);

    void onFilesUploaded(UploadDataBean data);

    void onFileUploadError(UploadDataBean data, int errorTextId);

    void onProgress(int progress);
}
