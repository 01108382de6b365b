/*
 * Checks a remote version endpoint and, when the installed version code is lower than the one the
 * server reports, offers the update in a dialog, then downloads the package with a progress dialog
 * and hands it to the installer. checkUpdate must run first, because it stores the Activity and
 * listener that every later step reads. The flow runs from the JSON response through showUpdate or
 * showTestUpdate, then to the optional or forced dialog, then to downloadApk. When no update is
 * due, a QUIT entry can instead trigger the logout listener. Every request is tagged with this
 * instance, so cancelAll can abort it.
 */
package net.synero.baselibrary.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.flyco.animation.FallEnter.FallEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.MaterialDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.Date;

import net.synero.baselibrary.widget.dialog.ProgressBarDialog;
import net.synero.ws_baselibrary.R;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 描述:判断是否需要更新
 */
public class UpdateUtil {

    /**
     * Set only by checkUpdate; dialogs, strings, preferences and the install step all use it.
     */
    private Activity activity;
    /**
     * Created lazily and reused; its button listeners are set again each time it is shown.
     */
    private MaterialDialog updateDialog;
    private MaterialDialog mustUpdateDialog;
    private ProgressBarDialog progressDialog;
    /**
     * May be null, in which case a matching quit entry does nothing.
     */
    private OnQuitLoginListener quitLoginListener;

    /**
     * Call this when the host screen goes away; it cancels the pending check or download and
     * closes every dialog that exists.
     */
    public void cancelAll() {
        OkHttpUtils.getInstance().cancelTag(this);
        if (updateDialog != null) {
            updateDialog.superDismiss();
        }
        if (mustUpdateDialog != null) {
            mustUpdateDialog.superDismiss();
        }
        if (progressDialog != null) {
            progressDialog.superDismiss();
        }
    }

    /**
     * 检查版本是否需要更新
     *
     * @param activity
     * @param url
     */
    public void checkUpdate(Activity activity, String url, OnQuitLoginListener quitLoginListener) {
        this.quitLoginListener = quitLoginListener;
        // Captured here because the response callback picks the production or test download URL by
        // this package name.
        String packageName = activity.getPackageName();
        this.activity = activity;
        // An empty URL skips the check, but the Activity and listener are still stored.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            OkHttpUtils.get().tag(this).url(url).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Any status other than "success" is silently ignored.
                        if (jsonObject.optString("STATU").equals("success")) {
                            JSONObject result = jsonObject.optJSONObject("RESULT");
                            // For example, an installed code of 5 against a server VERSIONCODE of
                            // 6 shows the update, while 6 against 6 falls through to the QUIT
                            // handling.
                            if (AndroidUtil.getVersionCode(UpdateUtil.this.activity) < result.optInt("VERSIONCODE")) {
                                // Only this exact package uses UPDATEURL; every other package,
                                // such as a test build, uses UPDATEURL_TEST.
                                if (packageName.equals("net.synero.waterstandardization")) {//正式环境
                                    showUpdate(result);
                                } else {
                                    showTestUpdate(result);
                                }
                            } else {
                                String quit = result.optString("QUIT");
                                // An empty or absent QUIT value means no forced logout.
                                if (!quit.equals(""))
                                    handleQuit(quit);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showUpdate(JSONObject result) {
        String updateUrl = result.optString("UPDATEURL");
        if (result.optBoolean("MUST_UPDATE")) {
            showForceUpdateDialog(result.optString("MSG"), updateUrl);
        } else {
            showOptionalUpdateDialog(result.optString("MSG"), updateUrl);
        }
    }

    private void showTestUpdate(JSONObject result) {
        String updateUrl = result.optString("UPDATEURL_TEST");
        if (result.optBoolean("MUST_UPDATE")) {
            showForceUpdateDialog(result.optString("MSG"), updateUrl);
        } else {
            showOptionalUpdateDialog(result.optString("MSG"), updateUrl);
        }
    }

    // quit 格式: "代码_时间|代码_时间", 代码为 ALL 或 APPCODE
    private void handleQuit(String quit) {
        // The app code defaults to "-1" when none is stored, so only an ALL entry can match in
        // that case.
        String appCode = (String) SPUtils.get(activity, "APPCODE", "-1");
        // With no stored login time, the current minute is used, so a logout fires only for a quit
        // time later than now.
        String logintime = (String) SPUtils.get(activity, "logintime", DateUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm"));
        String[] split = quit.split("\\|");
        int length = split.length;
        // Entries are tried in order, and the first one whose code is ALL or equals the app code
        // decides. For example, with "A_t1|B_t2" and a stored code of B, only t2 is compared.
        for (int i = 0; i < length; i++) {
            String quitCode = split[i].split("_")[0];
            if (quitCode.equalsIgnoreCase("ALL")) {
                quitIfLoggedInBefore(logintime, split[i].split("_")[1]);
                break;
            }
            if (quitCode.equalsIgnoreCase(appCode)) {
                quitIfLoggedInBefore(logintime, split[i].split("_")[1]);
                break;
            }
        }
    }

    private void quitIfLoggedInBefore(String logintime, String quitTime) {
        Date quitDate = DateUtil.parseDate(quitTime, "yyyy-MM-dd HH:mm", new Date());
        Date logDate = DateUtil.parseDate(logintime, "yyyy-MM-dd HH:mm", new Date());
        // The listener fires only when the quit time is strictly later than the login time, so
        // sessions started after the cutoff survive.
        if (quitDate.getTime() > logDate.getTime()) {
            if (quitLoginListener != null) {
                quitLoginListener.onQuitLogin(activity);
            }
        }
    }

    private void showOptionalUpdateDialog(String msg, final String updateUrl) {
        if (updateDialog == null) {
            updateDialog = new MaterialDialog(activity);

        }

        updateDialog.content(msg + activity.getString(R.string.update_is_start)).isTitleShow(false)
                .btnText(activity.getString(R.string.common_cancel), activity.getString(R.string.common_ok))
                .showAnim(new FallEnter())
                .dismissAnim(new SlideBottomExit()).show();
        updateDialog.setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                updateDialog.dismiss();

            }
        }, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                updateDialog.cancel();

                // The dialog is closed before the download starts so that the progress dialog is
                // the only one shown.
                downloadApk(updateUrl);

            }
        });
    }

    private void showForceUpdateDialog(String msg, final String updateUrl) {
        if (mustUpdateDialog == null) {
            mustUpdateDialog = new MaterialDialog(activity);
        }

        mustUpdateDialog.content(msg + activity.getString(R.string.update_is_start)).isTitleShow(false)
                .btnNum(2)
                .btnText("退出", "确定")
                .showAnim(new FallEnter())
                .dismissAnim(new SlideBottomExit());
        // The dialog cannot be dismissed by the back key or an outside touch, leaving only the two
        // buttons.
        mustUpdateDialog.setCancelable(false);
        mustUpdateDialog.setCanceledOnTouchOutside(false);
        mustUpdateDialog.show();
        mustUpdateDialog.setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                // The first button closes the dialog and finishes the Activity, so the user cannot
                // continue on the old version.
                mustUpdateDialog.superDismiss();
                activity.finish();
            }
        }, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                // The dialog stays open during the download, so the user still faces it if the
                // download fails.
                downloadApk(updateUrl);
            }
        });
    }

    private void downloadApk(String updateUrl) {
        if (progressDialog == null) {
            progressDialog = new ProgressBarDialog(activity);
        }
        progressDialog.show();
        progressDialog.setTitle("当前下载进度");
        // Cancelling earlier tagged requests first means that pressing confirm again restarts the
        // download instead of running a second one in parallel.
        OkHttpUtils.getInstance().cancelTag(this);
        // The package is saved to the app cache directory under the file name that FileUtil takes
        // from the URL.
        OkHttpUtils.get().tag(this).url(updateUrl).build().execute(new FileCallBack(StorageUtils.getCacheDirectory(activity).getAbsolutePath(), FileUtil.getFileName(updateUrl)) {
            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                Toast.makeText(activity, activity.getString(R.string.update_is_error), Toast.LENGTH_LONG).show();
                progressDialog.cancel();
            }

            @Override
            public void onResponse(File response, int id) {
                progressDialog.cancel();
                // The installer is given a file-provider authority built from this app's package
                // name plus ".fileprovider".
                AppUtils.installApp(activity, activity.getPackageName() + ".fileprovider", response.getAbsolutePath());
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
                // The fraction is scaled to a percentage and truncated; for example, 0.426 shows
                // as 42.
                progressDialog.setProgress((int) (progress * 100));
            }
        });
    }

    public interface OnQuitLoginListener {
        void onQuitLogin(Context context);
    }
}
