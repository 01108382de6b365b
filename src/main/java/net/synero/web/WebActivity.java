/*
 * Shows one web page full screen. initComponent builds a WebView into the layout's container and
 * sets up the presenter the JavaScript bridge uses. initData then reads the NAME and URL extras,
 * fills the placeholders and loads the page, so it must run after initComponent.
 */
package net.synero.web;

import android.content.Intent;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import net.synero.baselibrary.base.mvpbase.presenter.BasePresenterImpl;
import net.synero.baselibrary.util.SPUtils;
import net.synero.web.base.BaseWebActivity;

public class WebActivity extends BaseWebActivity {

    private FrameLayout container;

    private Intent intent = null;

    @Override
    public void initComponent() {
        setContentView(R.layout.web_activity_main);
        container = (FrameLayout) findViewById(R.id.webviewContainer);

        // The WebView is created in code and added to the container, so the container can remove
        // it again in onDestroy.
        webView = new WebView(this);
        container.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        intent = getIntent();
        // The JS bridge looks modules up in the stored app config through a presenter.
        mPresenter = new BasePresenterImpl();
        ((BasePresenterImpl) mPresenter).context = this;
    }

    @Override
    public void initData() {
        setTitle(intent.getStringExtra("NAME"));

        String url = intent.getStringExtra("URL");
        if (url.contains("@user_id@")) {
            url = url.replace("@user_id@", SPUtils.get(this, "USERID", "").toString());
        }

        if (url.contains("@dep_id@")) {
            url = url.replace("@dep_id@", SPUtils.get(this, "DEPID", "").toString());
        }

        // Registered before loadUrl so that the first page load already sees NativeInterface.
        webView.addJavascriptInterface(new JsInterface(), "NativeInterface");

        // The scheme test matches anywhere in the string, not only at its start.
        if (!url.contains("http://") && !url.contains("https://")) {
            url = "http://" + url;
        }
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // Both branches clear history and cache, then destroy the view; from Android 5.0 the view
        // is detached from the container before destroy, on older versions after it.
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (container != null) {
                    container.removeView(webView);
                }
                webView.removeAllViews();
                webView.destroy();
            } else {
                webView.removeAllViews();
                webView.destroy();
                if (container != null) {
                    container.removeView(webView);
                }
            }
            webView = null;
        }
        super.onDestroy();
    }

}
