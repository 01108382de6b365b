/*
 * Login screen registered with ARouter at /login/common, acting as the view for LoginPresenter.
 * initComponent builds the layout and wires the listeners. initData fills in the saved user name,
 * remembered password and privacy state through the presenter, and onAfterInit lets the presenter
 * show titles or open the app code dialog. Button clicks go to the presenter, which answers
 * through the LoginView methods here, and a successful login stores the user JSON and opens the
 * main screen. initData relies on the views found in initComponent.
 */
package net.synero.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.launcher.ARouter;

import net.synero.baselibrary.base.BaseActivity;
import net.synero.baselibrary.util.SPUtils;
import net.synero.baselibrary.widget.dialog.CustomViewDialog;
import net.synero.baselibrary.widget.dialog.WaittingDialog;
import net.synero.baselibrary.widget.privacy.PrivacyTextLayout;
import net.synero.web.WebActivity;

import org.json.JSONObject;

/**
 * 登录Activity
 */
@Route(path = "/login/common")
public class LoginActivity extends BaseActivity<LoginPresenter> implements View.OnClickListener, PrivacyTextLayout.OnWebLinkClickListener, LoginView {
    /**
     * Passed to the main-screen navigation as intent flags in onLoginResult.
     */
    public static int requestCode = 10001;
    private TextView infoView = null;
    private TextView titleView = null;
    private TextInputLayout nameLayout = null;
    private TextInputLayout pwdLayout = null;
    private TextInputLayout appCodeLayout = null;
    private WaittingDialog waitingDialog = null;
    private PrivacyTextLayout privacyLayout;
    private CustomViewDialog appCodeDialog = null;

    /**
     * Config endpoint taken from the appconfig_url extra in initData; it is sent with every app
     * code and login submission.
     */
    public String appConfigUrl = "";


    @Override
    public void initTitle() {

    }

    @Override
    public void initComponent() {
        // Attached here because initData and onAfterInit call into mPresenter.
        mPresenter = new LoginPresenter();
        mPresenter.attachView(this);

        //透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.login_activity);
        infoView = (TextView) findViewById(R.id.tvInfo);
        titleView = (TextView) findViewById(R.id.tvTitle);
        nameLayout = (TextInputLayout) this.findViewById(R.id.nameWrapper);
        pwdLayout = (TextInputLayout) this.findViewById(R.id.pwdWrapper);

        // Each watcher flags its field as soon as the field is emptied, separately from the checks
        // the presenter runs on submit.
        nameLayout.getEditText().addTextChangedListener(new LoginTextWatcher(nameLayout, getString(R.string.login_username_not_null)));
        pwdLayout.getEditText().addTextChangedListener(new LoginTextWatcher(pwdLayout, getString(R.string.login_password_not_null)));
        findViewById(R.id.btnLogin).setOnClickListener(this);

        waitingDialog = new WaittingDialog(this);
        //隐私协议
        privacyLayout = this.findViewById(R.id.ptlPrivacy);
        privacyLayout.setOnWebLinkClick(this);

    }

    @Override
    public void initData() {
        //获取传递的APPCONFIG地址
        Intent intent = getIntent();
        appConfigUrl = intent.getStringExtra("appconfig_url");

        // Pre-fills the user name saved under USERNAME, which is empty when none is stored.
        nameLayout.getEditText().setText(mPresenter.getData("USERNAME", "").toString());
        //填充记住的密码
        mPresenter.autoFillPassword();

        //是否同意隐私协议
        boolean isPrivacyAgree = (boolean) mPresenter.getData("is_agree_privacy", false);
        privacyLayout.setCheckState(isPrivacyAgree);
    }


    @Override
    public void onAfterInit(Bundle savedInstanceState) {
        mPresenter.showLoginInfo();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * The dialog view is inflated anew on each call; its OK button shares this click listener, and
     * appCodeLayout then points at the new input.
     */
    @Override
    public void showAppCodeDialog() {
        View v = LayoutInflater.from(this).inflate(R.layout.appcode_dialog, null, false);
        v.findViewById(R.id.btnOk).setOnClickListener(this);
        appCodeLayout = (TextInputLayout) v.findViewById(R.id.appCodeWrapper);
        appCodeDialog = new CustomViewDialog(this, v, "应用码", true);
        appCodeDialog.show();
    }

    @Override
    public void showUserNameError(int resId) {
        nameLayout.setErrorEnabled(true);
        nameLayout.setError(getString(resId));
    }

    @Override
    public void showPasswordError(int resId) {
        pwdLayout.setErrorEnabled(true);
        pwdLayout.setError(getString(resId));
    }

    @Override
    public void fillRememberedPassword(String password) {
        ((CheckBox) findViewById(R.id.cbRememberPwd)).setChecked(true);
        pwdLayout.getEditText().setText(password);
    }

    @Override
    public void hideAppCodeDialog() {
        // appCodeDialog is null until showAppCodeDialog has run at least once.
        if (appCodeDialog != null) {
            appCodeDialog.cancel();
        }
    }

    @Override
    public void setInfoText(String info) {
        infoView.setText(info);
    }

    @Override
    public void setTitleText(String title) {
        titleView.setText(title);
    }

    /**
     * Both the login button and the app code dialog's OK button land here, told apart by view id.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLogin) {
            // Login is blocked until the privacy box is ticked; instead, its tip state is turned
            // on.
            if (!privacyLayout.getCheckState()) {
                //提示勾选隐私协议
                privacyLayout.setCheckTipsState(true);
                return;
            }
            submitLogin();
        }
        if (v.getId() == R.id.btnOk) {
            submitAppCode();
        }
    }

    private void submitAppCode() {
        // A null text counts as an empty code, which the presenter rejects with an error shown on
        // the dialog.
        String appCode = appCodeLayout.getEditText().getText() == null ? "" : appCodeLayout.getEditText().getText().toString();
        //APPCONFIG_URL地址
        mPresenter.submitAppCode(appConfigUrl, appCode);
    }


    @Override
    public void submitLogin() {
        // Appending "" turns the field contents into strings, and both check boxes are read at
        // submit time. The presenter also calls this after reloading the app config.
        mPresenter.login(appConfigUrl, nameLayout.getEditText().getText() + "", pwdLayout.getEditText().getText() + "", ((CheckBox) findViewById(R.id.cbRememberPwd)).isChecked(), ((CheckBox) findViewById(R.id.cbAutoLogin)).isChecked());
    }

    @Override
    public void clearPassword() {
        pwdLayout.getEditText().setText(null);
    }

    @Override
    public String getPassword() {
        return pwdLayout.getEditText().getText().toString();
    }

    /**
     * Called by the presenter once the menu and user data have been saved.
     */
    @Override
    public void onLoginResult(JSONObject data) {
        //保存用户信息到文件
        SPUtils.put(this, "USER_INFO", data.toString());
        // finish runs only on arrival, so a navigation that never arrives leaves this screen open.
        ARouter.getInstance().build("/main/common").withFlags(requestCode).navigation(this, new NavCallback() {
            @Override
            public void onArrival(Postcard postcard) {
                LoginActivity.this.finish();
            }
        });
    }

    @Override
    public void showAppCodeError(int resId) {
        // Assumes the app code dialog has been shown, since appCodeLayout is set only there.
        appCodeLayout.setErrorEnabled(true);
        appCodeLayout.setError(getString(resId));
    }

    @Override
    public void showLoading() {
        waitingDialog.show();
    }

    @Override
    public void hideLoading() {
        waitingDialog.cancel();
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
        showMsgDialog(getString(resId));
    }


    @Override
    protected void onDestroy() {
        if (waitingDialog != null) {//释放引用
            waitingDialog.superDismiss();
        }
        if (mPresenter != null) {
            mPresenter.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onWebLinkClick(String title, URLSpan urlSpan) {
        // Strips the 《 》 title brackets, so 《Terms》 becomes Terms, before the link URL and the
        // name are passed to WebActivity as the URL and NAME extras.
        String cleanStr = title.replace("《", "").replace("》", "");
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("URL", urlSpan.getURL());
        intent.putExtra("NAME", cleanStr);
        startActivity(intent);
    }

    @Override
    public void onAgreeChanged(final boolean isChecked) {
    }


}
