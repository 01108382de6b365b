/*
 * Handles the server's version reply. When STATU is success, it compares the local version code
 * with RESULT.VERSIONCODE and tells its callback when the server's version is newer. Network
 * errors are ignored.
 */
package net.synero.waterstandardization.main;

import com.zhy.http.okhttp.callback.StringCallback;

import net.synero.baselibrary.util.AndroidUtil;
import net.synero.waterstandardization.app.MyApplication;

import okhttp3.Call;

import org.json.JSONObject;

//版本检测回调
class VersionCheckCallback extends StringCallback {
    /**
     * Must be set before a response arrives, since onResponse calls it for a newer version.
     */
    MainRequestCallBack callback;
    @Override
    public void onError(Call call, Exception e, int id) {
    }
    @Override
    public void onResponse(String response, int id) {
        try {
            JSONObject jo = new JSONObject(response);
            String statu=jo.optString("STATU");
            if(statu.equals("success"))
            {
                JSONObject result= jo.optJSONObject("RESULT");
                // 本地apk 版本号.
                int localVersionCode = AndroidUtil.getVersionCode(MyApplication.getInstance());
                // 服务器上 apk 版本号.
                int newVersionCode = result.optInt("VERSIONCODE");
                // 比较版本号.
                if (localVersionCode < newVersionCode) {
                      callback.onNeedUpdate();
                }

            }
        } catch (Exception e) {
            // Any parse failure, including a missing RESULT, ends here without a callback.
            e.printStackTrace();
        }
    }
}
