/*
 * Settings screen with a sound switch stored in preferences under SOUNDOPEN and a logout button.
 * It reuses MainPresenter through MainView: logout is handed to the presenter's onQuitLogin, and
 * navigateToLogin leads to the login screen. The MainView methods this screen has no use for are
 * empty or return null; messages appear as toasts and errors as a dialog.
 */
package net.synero.waterstandardization.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;

import net.synero.baselibrary.base.BaseActivity;
import net.synero.baselibrary.util.SPUtils;
import net.synero.waterstandardization.R;
import net.synero.waterstandardization.main.MainPresenter;
import net.synero.waterstandardization.main.MainView;

/**
 * 系统设置：声音开关(SOUNDOPEN)、退出登录
 */
@Route(path = "/setting/common")
public class SettingActivity extends BaseActivity<MainPresenter> implements MainView {

    @Override
    public void initComponent() {
        setContentView(R.layout.setting_activity);
        // The presenter is created in initComponent, so it exists before initData installs the
        // logout listener that uses it.
        mPresenter = new MainPresenter();
        mPresenter.attachView(this);
    }

    @Override
    public void initData() {
        // The screen title comes from APPNAME, with "-" when it is missing.
        setTitle(mApp.optString("APPNAME", "-"));
        Switch swSound = (Switch) findViewById(R.id.swSound);
        // SoundService plays unless SOUNDOPEN was set false.
        swSound.setChecked((Boolean) SPUtils.get(this, "SOUNDOPEN", true));
        swSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved on every toggle; there is no confirm step.
                SPUtils.put(SettingActivity.this, "SOUNDOPEN", isChecked);
            }
        });
        findViewById(R.id.btnLogout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen only forwards the click; the logout itself is the presenter's work.
                mPresenter.onQuitLogin(SettingActivity.this);
            }
        });
    }

    @Override
    public void onAfterInit(Bundle savedInstanceState) {
    }

    //跳转到登录页，登录前的页面不再保留
    @Override
    public void navigateToLogin() {
        // Goes through the ARouter path of the login screen, with this activity as the context.
        ARouter.getInstance().build("/login/common")
                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .navigation(this);
    }

    @Override
    public WebView getWebView() {
        // This screen has no web view.
        return null;
    }

    /**
     * Tips and the loading state have nothing to show on this screen.
     */
    @Override
    public void showTip(int resId) {
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showMessage(String msg) {
        showToast(msg);
    }

    @Override
    public void showMessageRes(int resId) {
        showToast(getString(resId));
    }

    @Override
    public void showErrorRes(int resId) {
        // Errors use a message dialog, which stays until its button is tapped, while plain
        // messages above are toasts.
        showMsgDialog(getString(resId));
    }
}
