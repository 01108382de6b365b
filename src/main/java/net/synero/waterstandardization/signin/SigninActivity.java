/*
 * Shows the sign-in screen: today's date and time, a count line, a list of earlier records and one
 * button that signs in or out. The activity is the passive view for SigninPresenter, which loads
 * records and posts sign-ins through SigninModel and then calls the setters here. Location
 * permission is requested at start. Once it is granted, LocationService is started and its fixes
 * arrive as EventBus messages that fill the location field. A click hands the latest fix and the
 * permission flag to the presenter. onDestroy stops location updates, leaves EventBus and releases
 * the presenter.
 */
package net.synero.waterstandardization.signin;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.amap.api.location.AMapLocation;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;

import net.synero.baselibrary.base.BaseActivity;
import net.synero.baselibrary.common.MsgEvent;
import net.synero.baselibrary.service.LocationService;
import net.synero.baselibrary.util.AndroidUtil;
import net.synero.baselibrary.util.SPUtils;
import net.synero.baselibrary.widget.dialog.WaittingDialog;
import net.synero.baselibrary.widget.divider.DividerItemDecoration;
import net.synero.waterstandardization.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * 签到活动
 */
@Route(path = "/signin/common")
public class SigninActivity extends BaseActivity<SigninPresenter> implements View.OnClickListener, SigninView {

    /**
     * 在UI界面上的一些显示元素
     */
    private TextView countView = null;
    private TextView dayView = null;
    private TextView timeView = null;
    private Button signinButton = null;

    /**
     * 已签到记录列表
     */
    private SigninedRecAdapter recAdapter = null;

    /**
     * 当前的地理位置
     */
    private AMapLocation location = null;

    /**
     * 等待对话框
     */
    private WaittingDialog waitDialog = null;

    @Override
    public void onAfterInit(Bundle s) {
        // Request code 1002 must match the @PermissionYes and @PermissionNo handlers below, which
        // set the grant flag and start location updates.
        this.requestPermissions(1002, getString(R.string.signin_loc_perm_tips), new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
    }

    /**
     * 初始化组件
     */
    @Override
    public void initComponent() {
        //EventBus
        MsgEvent.register(this);

        //UI
        setContentView(R.layout.signin);
        // Views are looked up before the presenter is attached, because initData and the
        // presenter's callbacks write into them.
        countView = (TextView) findViewById(R.id.tvCount);
        dayView = (TextView) findViewById(R.id.tvDay);
        timeView = (TextView) findViewById(R.id.tvTime);
        signinButton = (Button) findViewById(R.id.btnSignin);
        signinButton.setOnClickListener(this);
        waitDialog = new WaittingDialog(this);

        //早已签到数据列表
        initRecyclerView();

        //加入MVP控制器
        mPresenter = new SigninPresenter();
        // attachView gives the presenter this activity as its SigninView, and loadUserSignins and
        // submitSignin read the app JSON and the adapter through it.
        mPresenter.attachView(this);
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        setTitle(mApp.optString("APPNAME"));
        // Shows the user's name with a count of 0 until the list request returns and
        // updateSignCount replaces it.
        countView.setText(String.format(getString(R.string.signin_count), SPUtils.get(this, "REALNAME", "-").toString(), 0));

        //更新日期时间
        mPresenter.updateDateTime();

        //刷新用户签到列表
        mPresenter.loadUserSignins();
    }

    /**
     * 初始化已签到数据的RecyclerView
     */
    private void initRecyclerView() {
        RecyclerView recSigned = (RecyclerView) findViewById(R.id.recSigned);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recSigned.setLayoutManager(llm);
        recSigned.addItemDecoration(new DividerItemDecoration(this,
                LinearLayoutManager.VERTICAL, R.drawable.recycleview_divider));
        // Starts with an empty list. The adapter turns null into an empty array, so getItemCount
        // and shouldSignin work before any data arrives.
        recAdapter = new SigninedRecAdapter(null);
        recSigned.setAdapter(recAdapter);
    }

    /**
     * 按钮点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //提交签到
            case R.id.btnSignin:
                // location is null until the first MSG_ONLOCCHANGED event, and locPermGranted is
                // false until permission is given. The presenter returns early in either case.
                mPresenter.submitSignin(location, locPermGranted);
                break;
        }
    }

    /**
     * 权限申请
     *
     * @param requestCode  请求码
     * @param permissions  权限
     * @param grantResults 授权结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Set only by the permission-granted handler. submitSignin ignores clicks while it is false.
     */
    private boolean locPermGranted = false;

    /**
     * 权限被允许时的回调
     */
    @PermissionYes(1002)
    private void getLocationPerm(List<String> grantedPermissions) {
        locPermGranted = true;
        startLocationService();
    }

    private void startLocationService() {
        // Checking first avoids sending another start request to a LocationService that is already
        // running.
        boolean locationServiceRunning = AndroidUtil.isServiceRunning(this, LocationService.class.getName());
        if (!locationServiceRunning) {
            Intent locationService = new Intent(this, LocationService.class);
            startService(locationService);
        }
    }

    private void stopLocationService() {
        // Posted as a sticky EventBus event, so a subscriber that registers after the post still
        // receives it.
        MsgEvent.postSticky(new MsgEvent("MSG_STOP_LOCATION"));
    }

    /**
     * 权限被拒绝时的回调
     */
    @PermissionNo(1002)
    private void denyLocationPerm(List<String> deniedPermissions) {
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            //若勾选不再询问则进入此项，并提示
            showToast(getString(R.string.signin_loc_perm_deny));
        } else {
            //未勾选“不再询问则进入此项”
            showPermDialog(getString(R.string.signin_loc_perm_deny_tips));
        }
    }

    @Override
    public void showLoading() {
        waitDialog.show();
    }

    @Override
    public void hideLoading() {
        waitDialog.cancel();
    }

    @Override
    public void showMessage(String text) {
        showToast(text);
    }

    @Override
    public void showMessageRes(int resId) {
        showToast(getString(resId));
    }

    @Override
    public void setDayText(String text) {
        dayView.setText(text);
    }

    @Override
    public void setTimeText(String text) {
        timeView.setText(text);
    }

    @Override
    public void setButtonText(String text) {
        signinButton.setText(text);
    }

    @Override
    public void setSigninEnabled(boolean enabled) {
        signinButton.setClickable(enabled);
    }

    @Override
    public void setButtonBackground(int drawable) {
        signinButton.setBackgroundResource(drawable);
    }

    @Override
    public void setCountText(String text) {
        countView.setText(text);
    }

    @Override
    public void showSignedList(JSONArray data) {
        recAdapter.setData(data);
    }

    @Override
    public void showWaitMessage(String text) {
        waitDialog.setMessage(text);
    }

    @Override
    public void animateSigninButtonOut() {
        // Shrinks the button's width to zero. ScaleToSmallAnimatorListener then disables the
        // button and scales it back to full width.
        ObjectAnimator showDownOutViews = ObjectAnimator.ofFloat(signinButton, "scaleX", 1, 0);
        showDownOutViews.addListener(new ScaleToSmallAnimatorListener(signinButton));
        showDownOutViews.start();
    }

    /**
     * Limits the location-failure dialog to one showing per activity instance, however many
     * failure events arrive.
     */
    private boolean locFailedShown = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MsgEvent event) {
        String tag = event.getTag();
        // Events are delivered on the main thread, so the fields and dialogs here can be touched
        // directly.
        if (tag.equals("MSG_ONLOCCHANGED")) {
            //更新当前地理位置的消息
            waitDialog.cancel();
            // The wait dialog was cancelled just above, so a pending locating message disappears.
            // Each fix overwrites location, so the next click sends the newest one.
            location = (AMapLocation) event.get("AMAPLOCATION");
        } else if (tag.equals("MSG_ONLOCFAILED")) {
            //定位失败消息
            if (!locFailedShown) {
                locFailedShown = true;
                showMsgDialog(getString(R.string.signin_loc_failed));
            }
        }
    }

    @Override
    public void showErrorRes(int msgId) {
        showMsgDialog(getString(msgId));
    }

    /**
     * Activity方法重写
     */
    @Override
    protected void onDestroy() {
        // The dialog is dismissed first. Then location updates are stopped and the activity leaves
        // EventBus, so no event reaches it after destruction.
        if (waitDialog != null)
            waitDialog.superDismiss();
        stopLocationService();
        MsgEvent.unregister(this);
        if (mPresenter != null)
            mPresenter.destroy();
        super.onDestroy();
    }

    @Override
    public JSONObject getAppJson() {
        // Returns the app configuration: initData reads APPNAME from it, and the presenter reads
        // APPEXT.ROOT_URL from it.
        return mApp;
    }

    @Override
    public SigninedRecAdapter getAdapter() {
        return recAdapter;
    }

}
