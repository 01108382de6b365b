/*
 * Lets the model report download and unzip progress, outcomes, errors and saved data back to its
 * caller.
 */
package net.synero.filesquery.rmaps;

public interface FilesQueryRequestCallback {

    void updateDownloadProgress(int progress);

    void onDownloadFinished(String desFilePath);

    void updateUnzipProgress(int progress);

    void onUnzipFinished();

    void showError(int string_res_id);

    void onDataSaved(String dataName);

    void onUnzipFailed();
}
