/*
 * Callbacks through which the report model reports upload progress, uploaded ids, failures and
 * request errors as message resource ids, and report success.
 */
package net.synero.equippatrol.report;

public interface ReportRequestCallback {
    void onUploadProgress(int uploadProgress);

    void onUploadSuccess(String ids);

    void onUploadFailed(int msgID);

    void onRequestError(int msgID);

    void onReportSuccess();
}
