/*
 * Holds the sign-in screen's logic between SigninView and SigninModel. It formats today's date and
 * time and loads the user's records. From the last record it decides whether the button signs in
 * or out, and it disables the button for half an hour after the last entry. It receives model
 * results as the SigninRequestCallBack passed with every request. After a successful post it
 * reloads the list, so the count, the text and the button state follow the new record.
 */
package net.synero.waterstandardization.signin;

import android.text.TextUtils;

import com.amap.api.location.AMapLocation;

import java.util.Calendar;
import java.util.Date;

import net.synero.baselibrary.base.mvpbase.presenter.BasePresenterImpl;
import net.synero.baselibrary.common.MsgEvent;
import net.synero.baselibrary.util.DateUtil;
import net.synero.waterstandardization.R;
import net.synero.waterstandardization.app.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

public class SigninPresenter extends BasePresenterImpl<SigninView, SigninModel> implements SigninRequestCallBack {

    private String[] weekDays = null;

    public SigninPresenter() {
        // Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday sits at index 0 and Saturday at
        // index 6.
        weekDays = new String[]{"星期天", "星期一",
                "星期二", "星期三", "星期四", "星期五", "星期六"};
        setModel(new SigninModel());
    }

    /**
     * 根据当前时间更新日期和时间
     */
    public void updateDateTime() {
        String dateWithoutDay = DateUtil.formatDate(new Date(), "yyyy.MM.dd");
        Calendar c = Calendar.getInstance();
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so a Monday gives 2 and index 1.
        String weekDay = weekDays[dayOfWeek - 1];
        view.setDayText(dateWithoutDay + "　" + weekDay);

        view.setTimeText(MyApplication.getInstance().getString(R.string.signin_curtime) + DateUtil.formatDate(new Date(), "HH:mm"));
    }

    public void loadUserSignins() {
        //获取根地址
        String appRootUrl = view.getAppJson().optJSONObject("APPEXT").optString("ROOT_URL");
        // An empty or missing ROOT_URL stops the request with a message, so no relative URL is
        // sent.
        if (TextUtils.isEmpty(appRootUrl)) {
            view.showMessageRes(R.string.common_no_root_url);
            return;
        }
        model.requestSigninList(appRootUrl, this, getData("USERID", "").toString());
    }

    public void submitSignin(AMapLocation location, boolean permGranted) {
        // Returns with no feedback when permission is missing. With no fix yet, it only shows a
        // locating message, and the user must click again.
        if (!permGranted) {
            return;
        }

        if (location == null) {
            view.showWaitMessage(MyApplication.getInstance().getString(R.string.signin_loc_ing));
            return;
        }

        //获取根地址
        String appRootUrl = view.getAppJson().optJSONObject("APPEXT").optString("ROOT_URL");
        if (TextUtils.isEmpty(appRootUrl)) {
            view.showMessageRes(R.string.common_no_root_url);
            return;
        }
        // Coordinates are sent as their default double-to-string text.
        String longitude = location.getLongitude() + "";
        String latitude = location.getLatitude() + "";

        //判断本次是签到还是签退
        final boolean signinOrOut = shouldSignin();

        // shouldSignin, called just above, reads the adapter, so the direction matches the last
        // record on screen at click time.
        model.postSignin(appRootUrl, longitude, latitude, signinOrOut, this, getData("USERID", "").toString());
    }

    @Override
    public void onRequestStart() {
        view.showLoading();
    }

    @Override
    public void onError(int msgId) {
        // The dialog is hidden and the error shown only while a view is attached.
        if (view != null) {
            view.hideLoading();
            view.showMessageRes(msgId);
        }
    }

    @Override
    public void onDataLoaded(JSONArray data) {
        view.hideLoading();

        //更新界面显示
        updateLastSignState(data);
        // updateLastSignState has already put a non-empty list into the adapter, so shouldSignin
        // sees its last record. For example, a last status of 0 gives the sign-out text.
        String btnText = shouldSignin() ? MyApplication.getInstance().getString(R.string.signin) : MyApplication.getInstance().getString(R.string.signout);
        view.setButtonText(btnText);
    }

    @Override
    public void onSigninResult(boolean signinOrOut) {
        //签到成功或者签退成功
        if (signinOrOut) {
            view.showMessageRes(R.string.signin_signin_success);
        } else {
            view.showMessageRes(R.string.signin_signout_success);
        }
        //签到更新主页
        MsgEvent.postSticky(new MsgEvent("MSG_UPDATE_MAIN_WEBPAGE"));
        //签到按钮动画
        view.animateSigninButtonOut();
        // Reloading refreshes the list, the count and the button text. The animation above leaves
        // the button unclickable.
        loadUserSignins();
    }

    /**
     * 若最后一条签到记录在半小时之内,则禁用签到按钮
     */
    private void updateLastSignState(JSONArray data) {
        // No records means the button offers sign-in, and the list and count are left as they are.
        if (data == null || data.length() == 0) {
            view.setButtonText(MyApplication.getInstance().getString(R.string.signin));
            return;
        }
        JSONObject lastObj = data.optJSONObject(data.length() - 1);
        Date lastSignTime = DateUtil.parseDate(lastObj.optString("sign_tm").replace("T", " "), "yyyy-MM-dd HH:mm:ss", new Date());
        // Thirty minutes is 1,800,000 ms. A last record at 10:00 checked at 10:20 is 1,200,000 ms
        // old, so the button is disabled.
        boolean halfHourPassed = new Date().getTime() - lastSignTime.getTime() > 30 * 60 * 1000;

        if (!halfHourPassed) {
            view.setSigninEnabled(false);
            view.setButtonBackground(R.drawable.signin_btn_unclickable);
        }
        //设置按钮显示文字
        int lastStatus = lastObj.optInt("sign_status");
        // Status 0 is a sign-in, so the next action offered is sign-out. Any other value offers
        // sign-in.
        if (lastStatus == 0) {
            view.setButtonText(MyApplication.getInstance().getString(R.string.signout));
        } else {
            view.setButtonText(MyApplication.getInstance().getString(R.string.signin));
        }

        //更新界面显示
        updateSignCount(data);
        view.showSignedList(data);
    }

    /**
     * 计算已经签到的次数
     *
     * @param data
     */
    private void updateSignCount(JSONArray data) {
        int count = data.length();
        int signInCount = 0;
        for (int i = 0; i < count; i++) {
            JSONObject object = data.optJSONObject(i);
            // The -9999 default keeps records without sign_status out of the count. Statuses 0, 1,
            // 0 give a count of 2.
            if (object.optInt("sign_status", -9999) == 0) {
                signInCount++;
            }
        }
        view.setCountText(String.format(MyApplication.getInstance().getString(R.string.signin_count), getData("REALNAME", "-").toString(), signInCount));
    }

    private boolean shouldSignin() {
        //最后一条记录不是签到时,本次为签到
        SigninedRecAdapter adapter = view.getAdapter();
        if (adapter == null) {
            return true;
        } else {
            // With an empty list the index is -1 and getSignRecord returns null, which means the
            // next action is a sign-in. Any last status other than 0 also means a sign-in.
            JSONObject recentSign = adapter.getSignRecord(adapter.getItemCount() - 1);
            return recentSign == null || recentSign.optInt("sign_status") != 0;
        }
    }
}
