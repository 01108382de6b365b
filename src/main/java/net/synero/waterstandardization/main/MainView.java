/*
 * The main screen's view contract that the presenter drives: it gives access to the WebView, shows
 * tips and opens the login screen.
 */
package net.synero.waterstandardization.main;

import android.webkit.WebView;

import net.synero.baselibrary.base.mvpbase.view.BaseView;

/**
 * 主菜单View
 */

public interface MainView extends BaseView {
    WebView getWebView();
    void showTip(int resId);
    void navigateToLogin();
}
