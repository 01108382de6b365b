/*
 * Hosts the main screen: a full-size WebView that shows the home page and, over it, a bottom sheet
 * holding a grid of app menu items. Startup runs in three steps: initComponent builds the views
 * and the presenter, initData loads the page and the menu, and onAfterInit either starts the
 * session tasks or sends the user back to login. MainPresenter supplies every URL, menu and row
 * count, and it handles menu clicks. The user JSON parsed at startup is kept and passed along on
 * each click. Event-bus messages can ask the page to refresh itself.
 */
package net.synero.waterstandardization.main;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.launcher.ARouter;

import net.synero.baselibrary.common.MsgEvent;
import net.synero.baselibrary.util.SPUtils;
import net.synero.baselibrary.util.ScreenUtils;
import net.synero.baselibrary.widget.gridview.UnScrollGridView;
import net.synero.login.LoginActivity;
import net.synero.waterstandardization.R;
import net.synero.waterstandardization.service.UploadCacheService;
import net.synero.web.base.BaseWebActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *主界面
 */
@Route(path = "/main/common")
public class MainActivity extends BaseWebActivity<MainPresenter> implements MainView {
    /**
     * Time in milliseconds of the last back press that showed the exit hint; it starts at 0, so
     * the first press always shows the hint.
     */
    private long lastBackPressTime = 0;//上次点击返回按钮时间
    private ImageView arrowImage;
    private GridView menuGrid;

    /**
     * Parsed from the saved USER_INFO string; it stays null if parsing fails, and the menu click
     * listener checks for that.
     */
    private JSONObject userInfo;
    private FrameLayout webContainer;

    @Override
    public void onAfterInit(Bundle savedInstanceState) {
        super.onAfterInit(savedInstanceState);
        // If GPS could not be turned on, setup stops here, so no update check, service or log
        // upload happens.
        if (!openGps(getString(R.string.ins_must_opengps))){
            return;
        }
        //如果是从登录页面跳转到主页，或者在自动登录下直接进入主界面，则检查更新和版本，开启缓存上传服务并上传系统日志
        if (getIntent().getFlags() ==LoginActivity.requestCode||(boolean)SPUtils.get(this,"AUTOLOGIN",false)){
            mPresenter.checkUpdate(this);
            mPresenter.checkVersion(this);
            startUploadService();
            mPresenter.uploadSysLog();
        }
        else{
            navigateToLogin();
            finish();
        }
    }
    @Override
    public void initComponent() {
        // Registers for event-bus messages; onDestroy unregisters.
        MsgEvent.register(this);
        setContentView(R.layout.activity_main);
        try {
            // A stored string that is not valid JSON lands in the catch and leaves userInfo null.
            userInfo = new JSONObject((String) SPUtils.get(this,"USER_INFO",""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //添加webview到容器中
        webContainer = (FrameLayout) findViewById(R.id.webviewContainer);
        // The WebView is created in code and added to the container so that onDestroy can later
        // remove it from that container.
        webView = new WebView(this);
        webContainer.addView(webView,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        // Exposes the base activity's JS bridge to page scripts under the name NativeInterface.
        webView.addJavascriptInterface(new BaseWebActivity.JsInterface(), "NativeInterface");
        mPresenter = new MainPresenter();
        mPresenter.attachView(this);
    }

    @Override
    public void initData() {
        loadMainPage();
    }

    /**
     * 开启上传服务
     */
    private void startUploadService() {
        Intent startService = new Intent(this, UploadCacheService.class);
        // Gives the service the root URL from the app with code xc, which is empty when no such
        // app exists.
        startService.putExtra("ROOT_URL", mPresenter.getRootUrl());
        startService(startService);
    }

    /**
     * 加载主页h5
     */
    private void loadMainPage() {
        // The page URL comes from the config, with the user id already put in by the presenter.
        webView.loadUrl(mPresenter.getMainPageUrl());
        initBottomSheet();
    }
    /**
     * 初始化菜单表格
     */
    private void initBottomSheet() {
        arrowImage = (ImageView) findViewById(R.id.imgArrow);
        menuGrid = (UnScrollGridView) findViewById(R.id.gdvMenu);
        MenuGridViewAdapter adapter = createMenuAdapter();
        menuGrid.setAdapter(adapter);
        menuGrid.setOnItemClickListener(itemClickListener);
        CoordinatorLayout cl = (CoordinatorLayout) findViewById(R.id.cl);
        View bottomSheet = cl.findViewById(R.id.bottom_sheet);
        final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);

        // A first peek height of one third of the screen; updatePeekHeight replaces it once the
        // grid has been laid out.
        behavior.setPeekHeight(ScreenUtils.getScreenHeight(this) / 3);
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // The arrow points in the direction the sheet can move next.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    arrowImage.setImageResource(R.mipmap.arrow_down);
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    arrowImage.setImageResource(R.mipmap.arrow_up);
                }

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
        // Must run after the adapter is set, because the listener reads the adapter's count.
        updatePeekHeight(menuGrid, behavior);
    }

    /**
     * 调整菜单表格初始高
     */
    private void updatePeekHeight(final GridView menuGrid, final BottomSheetBehavior behavior) {
        // Real heights are only known after layout, so the peek height is worked out in a one-time
        // global layout listener.
        menuGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int mGridViewHeight = menuGrid.getHeight();
                // Removes itself at once so the peek height is set on the first layout only.
                menuGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int row = mPresenter.getMenuRowNum();
                // With fewer than 4 items only one row peeks, whatever row count the config gives.
                if (menuGrid.getAdapter().getCount() < 4) {//小于4个应用只显示一行应用
                    row = 1;
                }
                if (menuGrid.getAdapter().getCount() == 0) {
                    return;
                }
                // Peek height is the item height dimension plus `row` rows' share of the grid
                // height. Example: 6 items in 3 columns make 2 rows; a grid 400 px tall gives 200
                // px per row, so with row=2 the peek is the item height dimension plus 400 px. The
                // count is always a multiple of 3, because the adapter pads it.
                behavior.setPeekHeight((int) MainActivity.this.getResources().getDimension(R.dimen.main_menu_item_height) + (row * mGridViewHeight / (menuGrid.getAdapter().getCount() / menuGrid.getNumColumns())));
            }});
    }
    /**
     * 创建菜单适配器
     */
    private MenuGridViewAdapter createMenuAdapter() {
        JSONArray array = mPresenter.getMenuApps();
        return new MenuGridViewAdapter(this, array);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEventMainThread(MsgEvent event) {
        super.onEventMainThread(event);
        // Only this tag is handled here; all others go to the base class.
        if (event.getTag().equals("MSG_UPDATE_MAIN_WEBPAGE")) {
            // Calls the page's own refreshFun() function inside the WebView.
            mPresenter.evaluateScript("refreshFun()");
        }
    }

    //主页菜单项点击监听器
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(userInfo!=null) {
                // The clicked view's tag is the ViewHolder that MenuGridViewAdapter.getView set,
                // and it carries the item's JSON.
                mPresenter.onMenuItemClick(userInfo, view.getContext(), (MenuGridViewAdapter.ViewHolder) view.getTag());
            }
            else{
                showMessage("当前用户信息为空，请退出重新登录！");
            }
        }
    };
    /**
     * 捕获手机回退按键事件，连续两次返回则退出应用
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // The back key goes to the double-press exit logic; every other key goes to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK&flag) {
            handleBackPress();
            flag = false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return flag;
    }
    /**
     * 连续两次返回按钮退出应用
     */
    public void handleBackPress(){
        // A press more than 3 s after the last hint shows the hint again and records the time; a
        // press within 3 s finishes. Example: presses at 0 ms and 2000 ms exit; presses at 0 ms
        // and 5000 ms show the hint twice.
        if ((System.currentTimeMillis() - lastBackPressTime) > 3000) {
            showToast(getString(R.string.common_press_again_exit));
            lastBackPressTime = System.currentTimeMillis();
        }
        else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Clears history and cache, detaches and destroys the WebView, and nulls the field. The
        // order of removal and destroy depends on the API level.
        if(webView!=null){
            webView.clearHistory();
            webView.clearCache(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if(webContainer!=null){
                    webContainer.removeView(webView);
                }
                webView.removeAllViews();
                webView.destroy();
            }
            else{
                webView.removeAllViews();
                webView.destroy();
                if(webContainer!=null){
                    webContainer.removeView(webView);
                }
            }
            // Nulling the field makes later null checks skip the WebView after it has been
            // destroyed.
            webView=null;
        }
        MsgEvent.unregister(this);
        super.onDestroy();
    }

    //显示错误信息，[R.string]
    @Override
    public void showErrorRes(int strId) {
        // Errors show as a dialog, while plain messages show as a toast.
        showMsgDialog(getString(strId));
    }
    //显示消息，[R.string]
    @Override
    public void showMessageRes(int strId) {
        showToast(getString(strId));
    }

    @Override
    public void showMessage(String message) {
        showToast(message);
    }
    //显示加载框
    @Override
    public void showLoading() {
    }
    //隐藏加载框
    @Override
    public void hideLoading() {
    }

    //显示通知
    @Override
    public void showTip(int res) {
    }

    //跳转到登录页
    @Override
    public void navigateToLogin() {
        // Opens the login route through ARouter; the arrival callback does nothing.
        ARouter.getInstance()
                .build("/login/common")
                .navigation(this, new NavCallback() {
                    @Override
                    public void onArrival(Postcard postcard) {
                    }
                });
    }
}
