/*
 * Downloads an offline map archive, unpacks it and fetches river data for the presenter, reporting
 * every result through FilesQueryRequestCallback. downloadZip first starts a background delete of
 * the rmapsDirectory tree. It then writes the archive under a temporary name in the "zip" folder
 * of bzhMapsDirectory and renames it when the transfer completes. unzip extracts that same archive
 * into bzhMapsDirectory/<fileName>, passing progress and results through a Handler to the thread
 * that called it. The two fetch methods store a non-empty "data" array with SPUtils and then
 * report a key name that the presenter switches on.
 */
package net.synero.filesquery.rmaps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;

import net.synero.baselibrary.base.mvpbase.model.BaseModel;
import net.synero.baselibrary.util.SPUtils;
import net.synero.filesquery.R;
import net.synero.filesquery.common.FQ_URL;
import net.synero.filesquery.utils.ZipProgressUtil;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilesQueryModel extends BaseModel {

    public void downloadZip(Context context, final String downloadPath, final FilesQueryRequestCallback callback) {

        // The delete runs on its own thread and is not awaited, so it can still be running while
        // the download starts.
        clearCache();
        File destZip = new File(FQ_URL.bzhMapsDirectory + File.separator + "zip");
        if (!destZip.exists()) {
            destZip.mkdirs();
        }

        // The target name is the last path segment plus "downloading": for ".../maps/river.zip"
        // the file being written is "zip/river.zipdownloading". The request is tagged with the
        // context.
        OkHttpUtils.get().tag(context).url(downloadPath).build().execute(new FileCallBack(destZip.getAbsolutePath(), getFileName(downloadPath)
                + "downloading") {
            @Override
            public void onError(Call call, Exception e, int id) {
                //这个下载失败
                callback.showError(R.string.setting_update_error);
            }

            @Override
            public void onResponse(File response, int id) {
                if (response.exists()) {
                    // Strips the "downloading" suffix again, so "zip/river.zipdownloading" becomes
                    // "zip/river.zip", which is the path unzip builds from the name "river".
                    File desFile = new File(response.getAbsolutePath().substring(0, response.getAbsolutePath().length() - "downloading".length()));
                    response.renameTo(desFile);
                    callback.onDownloadFinished(desFile.getPath());
                }
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                // The fraction is scaled and truncated to a whole percent, so 0.437 reports 43.
                callback.updateDownloadProgress((int) (progress * 100));
            }
        });
    }

    public void unzip(String fileName, final FilesQueryRequestCallback callback) {

        // fileName carries no extension; it must match the name the download produced, minus
        // ".zip".
        final String zipPath = FQ_URL.bzhMapsDirectory + File.separator + "zip" + File.separator + fileName + ".zip";
        File desFile = new File(zipPath);
        // Two levels up from the archive is bzhMapsDirectory itself, so the archive unpacks into
        // bzhMapsDirectory/<fileName>, the folder prepareData checks for.
        String zipDir = desFile.getParentFile().getParent();
        String desDir = zipDir + File.separator + fileName;
        createNoMediaFile(zipDir);
        // A Handler built with no Looper argument binds to the calling thread's Looper, so unzip
        // must be called on a thread that has one; the callback then runs on that thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 10000 is success, 10001 is progress with "PERCENT" in its data bundle, and
                    // 10002 and 10003 (storage full) are failures.
                    case 10000:
                        callback.onUnzipFinished();
                        break;
                    case 10001:
                        Bundle bundle = msg.getData();
                        int percent = bundle.getInt("PERCENT");
                        callback.updateUnzipProgress(percent);
                        break;
                    case 10002:
                    case 10003:
                        callback.onUnzipFailed();
                        break;
                }
            }
        };
        ZipProgressUtil.unzip(zipPath,
                desDir, new ZipProgressUtil.ZipListener() {

                    Bundle bundle = null;
                    Message message = null;

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onError() {
                        handler.sendEmptyMessage(10002);
                    }

                    @Override
                    public void onFinish() {
                        if (handler == null) {
                            return;
                        }
                        handler.sendEmptyMessage(10000);
                    }

                    @Override
                    public void onProgress(int percent) {
                        // A new Bundle and Message are built for every update, because a Message
                        // that has already been queued must not be sent a second time.
                        bundle = new Bundle();
                        bundle.putInt("PERCENT", percent);
                        message = new Message();
                        message.what = 10001;
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }

                    // Not a ZipListener method: UnZipMainThread never reports a full disk.
                    public void zipFailFull() {
                        handler.sendEmptyMessage(10003);
                    }
                });
    }

    private void createNoMediaFile(String folderPath) {
        // A ".nomedia" file tells the Android media scanner to skip the folder. A failure to
        // create it is only printed.
        File noMediaFile = new File(folderPath + "/" + ".nomedia");
        if (!noMediaFile.exists()) {
            try {
                noMediaFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String getFileName(String pathandname) {

        int start = pathandname.lastIndexOf("/");
        int end = pathandname.length();
        return pathandname.substring(start + 1, end);
    }

    /**
     * 获取河道点位信息
     */
    public void fetchRiverPointInfo(final Context context, String url, final FilesQueryRequestCallback callback) {
        OkHttpUtils.get().tag(this).url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                // Network errors are only printed, and the callback is not told, so the presenter
                // receives nothing.
                e.printStackTrace();
                return;
            }

            @Override
            public void onResponse(String s, int i) {

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray data = jsonObject.optJSONArray("data");
                    // A missing or empty "data" array leaves the earlier cached value in place and
                    // sends no callback.
                    if (data != null && data.length() > 0) {
                        SPUtils.put(context, "RIVER_POINT_INFO", data);
                        // "RiverPointInfo" is the key that FilesQueryPresenter.onDataSaved
                        // switches on to reload the river points.
                        callback.onDataSaved("RiverPointInfo");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            }
        });

    }

    /**
     * 获取河道许可证信息
     */
    public void fetchRiverLicense(final Context context, String url, final FilesQueryRequestCallback callback) {
        OkHttpUtils.get().tag(this).url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String s, int i) {

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray data = jsonObject.optJSONArray("data");
                    if (data != null && data.length() > 0) {
                        SPUtils.put(context, "RIVER_LICENSE", data);
                        // "river_license" selects the license reload in
                        // FilesQueryPresenter.onDataSaved.
                        callback.onDataSaved("river_license");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void clearCache() {
        final File rmapsDir = new File(FQ_URL.rmapsDirectory);
        if (rmapsDir.exists()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    deleteRecursively(rmapsDir);
                }
            }).start();
        }
    }

    /**
     * Deletes children depth-first and stops at the first child that cannot be deleted, returning
     * false without touching the rest.
     */
    private static boolean deleteRecursively(File f) {
        if (f.isDirectory()) {
            String[] children = f.list();
            for (int index = 0; index < children.length; index++) {
                if (!deleteRecursively(new File(f, children[index]))) {
                    return false;
                }
            }
        }
        return f.delete();
    }
}
