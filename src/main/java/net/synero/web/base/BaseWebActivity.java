/*
 * Base activity for a WebView that the subclass must create before onAfterInit, which configures
 * it and attaches both clients. The chrome client turns JavaScript alert and confirm into native
 * dialogs and answers file inputs through a photo action sheet. That sheet leads to the camera
 * (request 101, after permission request 1005) or the image picker (request 100), and
 * onActivityResult hands the chosen file to deliverFileResult, which answers the pending page
 * callback once. fileResultDelivered and pickerItemClicked make sure a cancelled choice still
 * answers with null. Location updates from the event bus are pushed into the page, and JsInterface
 * gives scripts images, the user id, module navigation and the location service.
 */
package net.synero.web.base;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.amap.api.location.AMapLocation;
import com.flyco.animation.FallEnter.FallEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.flyco.dialog.widget.MaterialDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yuyh.library.imgsel.ImgSelActivity;

import java.io.File;
import java.util.List;

import net.synero.baselibrary.base.BaseActivity;
import net.synero.baselibrary.base.mvpbase.presenter.BasePresenter;
import net.synero.baselibrary.base.mvpbase.presenter.BasePresenterImpl;
import net.synero.waterstandardization.common.Config;
import net.synero.baselibrary.common.MsgEvent;
import net.synero.baselibrary.service.LocationService;
import net.synero.baselibrary.util.AndroidUtil;
import net.synero.baselibrary.util.Base64;
import net.synero.baselibrary.util.SPUtils;
import net.synero.web.R;
import net.synero.web.WebActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public abstract class BaseWebActivity<T extends BasePresenter> extends BaseActivity<T> {

    /**
     * Set by the subclass before onAfterInit runs; onAfterInit, onKeyDown and the location handler
     * all dereference it.
     */
    protected WebView webView;

    /**
     * 拍照的uri
     **/
    private Uri cameraImageUri = null;

    /**
     * 选择对话框
     **/
    private ActionSheetDialog actionSheetDialog = null;

    /**
     * Kept in a field so the button listeners can close it; each new confirm replaces the
     * reference.
     */
    private MaterialDialog jsConfirmDialog = null;

    /**
     * Single-Uri upload callback; deliverFileResult answers it in preference to
     * uploadMessageAboveL when both are set.
     */
    public ValueCallback<Uri> uploadMessage;

    public ValueCallback<Uri[]> uploadMessageAboveL;

    /**
     * Starts false, so the first onResume only sets it through deliverFileResult(null) with no
     * callback pending; onShowFileChooser resets it for each new request.
     */
    private boolean fileResultDelivered = false;

    /**
     * 标记ActionSheetDialog的条目是否被激活
     **/
    boolean pickerItemClicked = false;

    /**
     * 拦截重定向，避免重定向生成的新的intent
     **/
    private WebViewClient webViewClient = new WebViewClient() {
        // Returning true in every case means the WebView never navigates on its own. The host
        // match is exact: with a.com shown, a.com/x loads, but m.a.com or b.com do nothing. When
        // the view has no current URL yet, nothing is loaded.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links and redirects load here, beside the native bridge, only on the shown page's
            // server; others are not opened.
            String host = Uri.parse(url).getHost();
            if (host != null && view.getUrl() != null && host.equals(Uri.parse(view.getUrl()).getHost())) {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every certificate error aborts that load; the user is not asked.
            handler.cancel();
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Requests pass through unchanged.
            return super.shouldInterceptRequest(view, request);
        }
    };

    /**
     * 支持js的alert，confirm等界面显示及其返回值，支持文件上传
     **/
    private WebChromeClient webChromeClient = new WebChromeClient() {

        //Alert
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            showMsgDialog(message);
            // The result is confirmed at once, so the script continues while the message dialog is
            // still open.
            result.confirm();
            return true;
        }

        //confirm
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // Returning true leaves the script waiting until a button calls result.cancel (first
            // button, script gets false) or result.confirm (second button, true).
            jsConfirmDialog = new MaterialDialog(view.getContext());
            jsConfirmDialog.isTitleShow(false).content(message)
                    .btnNum(2).btnText(
                    new String[]{getString(R.string.common_cancel), getString(R.string.common_ok)}).showAnim(new FallEnter()).dismissAnim(new SlideBottomExit()).show();

            jsConfirmDialog.setOnBtnClickL(new OnBtnClickL() {
                @Override
                public void onBtnClick() {
                    jsConfirmDialog.cancel();
                    result.cancel();
                }
            }, new OnBtnClickL() {
                @Override
                public void onBtnClick() {
                    jsConfirmDialog.cancel();
                    result.confirm();
                }
            });
            return true;
        }

        /**
         * 5.0 以上支持文件上传
         * */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true commits to answering filePathCallback later, either with a file
            // through onActivityResult or with null from the dismiss listener or onResume.
            uploadMessageAboveL = filePathCallback;
            fileResultDelivered = false;
            showPhotoChooser();
            return true;
        }
    };

    @Override
    public void onAfterInit(Bundle savedInstanceState) {
        // The guard keeps a repeated onAfterInit from registering this subscriber twice.
        if(!MsgEvent.isRegistered(this)) {
            MsgEvent.register(this);
        }
        // Requires webView to be non-null here; the subclass must create it in an earlier step.
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);//将图片调整到适合webView的大小
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webSettings.setJavaScriptEnabled(true);//支持js
        webSettings.setSupportZoom(true);//支持调整缩放
        webSettings.setAllowFileAccess(true); //设置允许访问文件数据
        webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//设置js可以直接开启新的window
        webSettings.setAppCacheEnabled(true);//启用应用缓存
        webSettings.setAppCachePath(getCacheDir().getAbsolutePath());
        webSettings.setDomStorageEnabled(true);//应用可以有一个本地缓存进行存数据
        webSettings.setDatabaseEnabled(true);

        //设置缓存
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setDomStorageEnabled(true);//应用可以有一个本地缓存进行存数据
        webSettings.setDatabaseEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Android 5.0 及以上允许http与https混合内容
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Until these are set, the WebView uses its default clients, so pages loaded earlier
        // bypass the host check and the native dialogs.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
    }

    /**
     * 获取webview实例，方便自定义webview的属性
     **/
    public WebView getWebView() {
        return webView;
    }

    /**
     * show 选择对话框
     **/
    private void showPhotoChooser() {
        // Reset for each sheet so the dismiss listener can tell a picked item from a plain
        // dismissal.
        pickerItemClicked = false;
        String[] values = new String[]{getString(R.string.web_takephoto), getString(R.string.web_pickpic)};
        actionSheetDialog = new ActionSheetDialog(this, values, null);
        actionSheetDialog.isTitleShow(false).show();
        actionSheetDialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                pickerItemClicked = true;
                // Item 0 asks for camera and storage permission first and continues in
                // permissionListener; item 1 opens the image picker with request code 100.
                if (position == 0) {
                    AndPermission.with(BaseWebActivity.this).requestCode(1005).permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).rationale(new MyRationaleListener(getString(R.string.web_photo_perm_tips))).callback(permissionListener).start();
                } else if (position == 1) {
                    ImgSelActivity.startActivity(BaseWebActivity.this, Config.getImgSelConfig(), 100);
                }
                // pickerItemClicked is already true, so this dismissal does not answer the page;
                // the answer comes later from onActivityResult or onResume.
                actionSheetDialog.dismiss();
            }
        });
        actionSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissing without a choice answers null, which releases the page's file input
                // for another attempt.
                if (!pickerItemClicked) {
                    deliverFileResult(null);
                }
            }
        });
    }

    /**
     * Marks the request as answered, then answers at most one callback and clears it, so a
     * repeated call only sets the flag. The array form gets a one-element array, or null when
     * there is no file.
     */
    private void deliverFileResult(Uri data) {
        fileResultDelivered = true;
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(data);
            uploadMessage = null;
        } else if (uploadMessageAboveL != null) {
            try {
                if (data != null) {
                    uploadMessageAboveL.onReceiveValue(new Uri[]{data});
                } else {
                    uploadMessageAboveL.onReceiveValue(null);
                }
                uploadMessageAboveL = null;
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result returns here without answering; the following onResume then
        // sends null.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case 100:
                // The picker's paths come under "result"; only the first is sent. An empty or
                // missing list sends nothing here and leaves the null answer to onResume.
                List<String> pathList = data.getStringArrayListExtra("result");
                if (pathList != null && pathList.size() > 0) {
                    String path = pathList.get(0);
                    deliverFileResult(Uri.fromFile(new File(path)));
                }
                break;
            case 101:
                // The camera writes into the file named in takePhoto, so that stored URI is
                // delivered instead of anything in data.
                if (cameraImageUri == null) {
                    showToast(getString(R.string.web_getpic_error));
                } else {
                    deliverFileResult(cameraImageUri);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 权限回调
     */
    private PermissionListener permissionListener = new PermissionListener() {

        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            // Only request 1005, the camera request from showPhotoChooser, leads to taking a
            // photo.
            if (requestCode == 1005) {
                takePhoto();
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            if (requestCode == 1005) {
                // Permanently denied permissions get only a toast; otherwise showPermDialog is
                // called with the deny tips text.
                if (AndPermission.hasAlwaysDeniedPermission(BaseWebActivity.this, deniedPermissions)) {
                    showToast(getString(R.string.common_perm_deny));
                } else {
                    showPermDialog(getString(R.string.web_photo_perm_deny_tips));
                }
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 启动相机获取图片
     **/
    private void takePhoto() {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // Photos go to a "photos" folder at the external storage root, created when missing; each
        // file is named "IMG" plus the current milliseconds and ".png".
        File saveDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "photos");
        if (!saveDir.exists())
            saveDir.mkdirs();
        cameraImageUri = Uri.fromFile(new File(saveDir, "IMG" + System.currentTimeMillis() + ".png"));
        i.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        startActivityForResult(i, 101);
    }

    @Override
    protected void onResume() {
        // Coming back from the camera or picker without a delivered result (e.g. cancelled)
        // answers the page with null, because onActivityResult runs before onResume.
        if (!fileResultDelivered) {
            deliverFileResult(null);
        }
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first; only when the WebView cannot go back does the
        // activity handle the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // A sheet still open when the activity ends is dismissed here.
        if (actionSheetDialog != null) {
            actionSheetDialog.superDismiss();
        }
        // Broadcasts the stop-location tag for whichever subscriber handles it, then unregisters
        // so this activity no longer receives MSG_ONLOCCHANGED.
        MsgEvent.post(new MsgEvent("MSG_STOP_LOCATION"));
        MsgEvent.unregister(this);
        super.onDestroy();
    }

    /**
     * 接收到消息后处理,这里处理定位改变后返回js调用
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MsgEvent msgEvent) {
        if (msgEvent.getTag().equals("MSG_ONLOCCHANGED")) {
            AMapLocation aMapLocation = (AMapLocation) msgEvent.get("AMAPLOCATION");
            // Calls getPosit in the page with latitude then longitude, e.g.
            // "javascript:getPosit(30.5,114.3)"; the page must define that function.
            webView.loadUrl("javascript:getPosit(" + aMapLocation.getLatitude() + "," + aMapLocation.getLongitude() + ")");
        }
    }

    /**
     * JS 调用Native
     **/
    public class JsInterface {
        //获取图片的base64值
        @JavascriptInterface
        public String getImage(String imgName) {
            try {
                // Looks up a mipmap resource by name and returns it Base64-encoded; any exception
                // is printed and the page gets an empty string.
                int id = getImageId(imgName);
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
                return Base64.encodeBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @JavascriptInterface
        public void goToSign() {
            // The module config with code "qd" is passed to the "/signin/common" route as JSON
            // text under MODULECONFIG.
            JSONObject modulConfig = ((BasePresenterImpl) mPresenter).findAppByCode("qd");
            ARouter.getInstance().build("/signin/common").withString("MODULECONFIG", modulConfig.toString()).navigation();
        }

        @JavascriptInterface
        public String getUserId() {
            // Returns the stored user id, or an empty string when none is stored.
            return SPUtils.get(BaseWebActivity.this, "USERID", "").toString();
        }

        @JavascriptInterface
        public void goToOa() {
            // Opens the "oa" module as a new web page; see openModule.
            JSONObject oa = ((BasePresenterImpl) mPresenter).findAppByCode("oa");
            openModule(oa);
        }

        @JavascriptInterface
        public void goToNotice() {
            // Opens the "tzgg" module the same way.
            JSONObject notice = ((BasePresenterImpl) mPresenter).findAppByCode("tzgg");
            openModule(notice);
        }

        /**
         * js 调用，启动定位服务
         */
        @JavascriptInterface
        public void startLocationService() {
            // Starts LocationService only when it is not already running; positions then reach the
            // page through onEventMainThread.
            if (!AndroidUtil.isServiceRunning(getBaseContext(), LocationService.class.getName())) {
                Intent i = new Intent(getBaseContext(), LocationService.class);
                startService(i);
            }
        }
    }

    /**
     * 传入字符串 获取图片ID
     */
    private int getImageId(String imgName) throws Exception {
        // getIdentifier returns 0 when no mipmap has this name.
        return getResources().getIdentifier(imgName, "mipmap", getPackageName());
    }

    private void openModule(JSONObject modulConfig) {
        // A missing or empty module config only shows a toast; no page is opened.
        if (modulConfig == null || modulConfig.length() == 0) {
            showToast(getString(R.string.web_not_find_module));
            return;
        }

        Intent i = new Intent(getBaseContext(), WebActivity.class);
        // Only @user_id@ is replaced here; the new WebActivity fills @dep_id@ and adds a missing
        // scheme itself, and a config without APPURL gives an empty URL.
        i.putExtra("URL", modulConfig.optString("APPURL", "").replace("@user_id@", SPUtils.get(getBaseContext(), "USERID", "").toString()));
        i.putExtra("NAME", modulConfig.optString("APPNAME"));
        startActivity(i);
    }
}
