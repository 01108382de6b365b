/*
 * Shows the water patrol projects a user can inspect, and leads from a chosen project to the cell
 * screen of an inspection type. On each resume the presenter checks the module config and fetches
 * project cells. It then calls back into this view to show the loading dialog, the project grid,
 * the urgency dialog or an error. A tapped cell, or the sole project of the first list, must pass
 * the GPS check and the presenter's config check before a bottom dialog of inspection types opens.
 * Picking a type that has cells routes to routePath through ARouter, and onDestroy posts events
 * that stop the location and timer services.
 */
package net.synero.waterpatrol.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.flyco.animation.BounceEnter.BounceTopEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

import net.synero.baselibrary.base.BaseActivity;
import net.synero.baselibrary.common.MsgEvent;
import net.synero.baselibrary.service.TimeService;
import net.synero.baselibrary.util.AndroidUtil;
import net.synero.baselibrary.widget.dialog.BottomDialog;
import net.synero.baselibrary.widget.dialog.WaittingDialog;
import net.synero.baselibrary.widget.divider.DividerItemDecoration;
import net.synero.waterpatrol.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 水政巡查_项目列表
 */
@Route(path = "/waterPartrol/common")
public class WaterPartrolListActivity extends BaseActivity<WaterPartrolListPresenter> implements WaterPartrolListAdapter.ShowWPListDialogListener, WaterPartrolListView, WaterPartrolTypeRecyclerViewAdapter.OnItemClickedListener, PermissionListener {


    private GridView gridView;

    private BottomDialog bottomDialog = null;
    private WaittingDialog waittingDialog = null;
    private NormalDialog normalDialog = null;

    /**
     * duty starts true and turns false only when the urgency dialog is confirmed; it then stays
     * false, so every later reload in onResume asks for non-duty cells.
     */
    private boolean duty = true;
    /**
     * Passed to the presenter, where it decides whether an empty duty result brings the urgency
     * dialog or the no-project error.
     */
    private boolean allowDuty = true;
    /**
     * ARouter path that each chosen inspection type opens, unless setRoutePath replaces it.
     */
    private String routePath = "/waterPartrol/cell";

    public void setRoutePath(String routePath) {
        this.routePath = routePath;
    }

    /**
     * Changing duty before onResume changes which list the next request asks for.
     */
    public void setDuty(boolean isDuty) {
        this.duty = isDuty;
    }

    @Override
    public void onAfterInit(Bundle savedInstanceState) {
        startSoundService(-1);
    }

    @Override
    public void initComponent() {
        setContentView(R.layout.wp1_activity_list);
        gridView = (GridView) findViewById(R.id.gdvList);
        // Built once and reused by showLoading and hideLoading around every request.
        waittingDialog = new WaittingDialog(this);
        // A module config without an APPEXT object keeps the default; loadConfig reports it on
        // resume.
        allowDuty = mApp.optJSONObject("APPEXT") == null || mApp.optJSONObject("APPEXT").optBoolean("ALLOW_DUTY", true);
        // The view must be attached before onResume calls loadConfig, because the presenter
        // reports through view methods.
        mPresenter = new WaterPartrolListPresenter();
        mPresenter.attachView(this);
        // Location service starts only from onSucceed, once request 1002 is granted.
        requestPermissions(1002, getString(R.string.wp_location_tips),
                new String[]{"android.permission.ACCESS_FINE_LOCATION"});

    }

    // AndPermission hands the result of request 1002 to this activity, the request's callback
    // (BaseActivity.requestPermissions); a listener also reaches the supervision subclasses.
    @Override
    public void onSucceed(int requestCode, List<String> grantPermissions){
        mPresenter.startLocationService(this);
    }

    @Override
    public void onFailed(int requestCode, List<String> deniedPermissions){
        // If the permission is held despite the failed result, only a toast is shown; a real
        // denial opens the permission dialog with the denial hint.
        if(AndPermission.hasPermission(this, "android.permission.ACCESS_FINE_LOCATION")){
            showToast(getString(R.string.wp_location_perm_deny));
        }else {
            showPermDialog(getString(R.string.wp_location_deny_tips));
        }
    }

    @Override
    public void initData() {
        setTitle(mApp.optString("APPNAME", "-"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // loadConfig has already shown a message when APPEXT or ROOT_URL is missing, so returning
        // here only skips the request.
        if (!mPresenter.loadConfig(mApp,allowDuty)) {
            return;
        }
        // Runs on every resume, so coming back from a cell screen refreshes the list with the
        // current duty flag.
        mPresenter.loadProjectCells(duty);
    }

    @Override
    public void showLoading() {
        waittingDialog.show();
    }

    @Override
    public void hideLoading() {
        waittingDialog.cancel();
    }

    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    /**
     * showMessageRes ends in a toast, while showErrorRes and showErrorMessage open a message
     * dialog.
     */
    @Override
    public void showMessageRes(int messageRes) {
        showMessage(getString(messageRes));
    }

    @Override
    public void showErrorRes(int messageRes) {
        showMsgDialog(getString(messageRes));
    }

    @Override
    public void showUrgencyDialog() {
        // Reached only when a duty request returned no projects and duty is allowed.
        startSoundService(R.raw.no_inspect);
        // The dialog is created once and reused if the urgency case comes up again.
        if (normalDialog == null) {
            normalDialog = new NormalDialog(this);
        }
        // Not cancelable, so the user has to press one of the two buttons.
        normalDialog.setCancelable(false);
        normalDialog.setCanceledOnTouchOutside(false);
        normalDialog.content(getString(R.string.wp_start_urgency))
                .btnNum(2)
                .btnText(getString(R.string.common_cancel), getString(R.string.common_ok))
                .title(getString(R.string.common_tips))
                .showAnim(new BounceTopEnter())
                .dismissAnim(new SlideBottomExit())
                .show();
        // The first button closes the screen. The second turns duty off and requests again, and an
        // empty result from that retry shows the no-project error instead of this dialog.
        normalDialog.setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                normalDialog.superDismiss();
                finish();
            }
        }, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                normalDialog.cancel();
                duty = false;
                mPresenter.loadProjectCells(duty);
            }
        });
    }

    @Override
    public void showProjectList(JSONArray projectRes, long time) {
        // The timer starts from the time passed in, which the presenter takes from the first
        // project's time_stamp or from the device clock in seconds.
        startSoundService(R.raw.choice_proj);
        startTimeService(time);
        WaterPartrolListAdapter gvAdapter = new WaterPartrolListAdapter(this, projectRes);
        // Only the first list shown opens its single project by itself; the reload on every
        // resume (back from a cell) leaves the user on the list.
        if (gridView.getAdapter() == null) gvAdapter.setListener(this);
        // Each load builds a new adapter because the adapter pads the array it is given.
        gridView.setAdapter(gvAdapter);
        gridView.setOnItemClickListener(itemClickListener);
    }

    private void startTimeService(long time) {
        if (!AndroidUtil.isServiceRunning(this, TimeService.class.getName())) { // 判断记时器服务是否开启，如果没有则开启
            // Both branches store the time in the static baseTime; a service that is already
            // running gets a restart event instead of a second start.
            TimeService.baseTime = time;
            startService(new Intent(this, TimeService.class));
        } else {
            MsgEvent msgEvent = new MsgEvent("MSG_TIMESERVICE_RESTART");
            TimeService.baseTime = time;
            MsgEvent.postSticky(msgEvent);
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tag is the ViewHolder set in getView, and its cellData is either the bound
            // project or an empty padding object.
            WaterPartrolListAdapter.ViewHolder viewHolder = (WaterPartrolListAdapter.ViewHolder) view.getTag();
            checkGpsAndValidate(viewHolder.cellData);
        }
    };

    /**
     * Sends the project id, name, type id and patrol id, plus the module config and user info as
     * JSON strings.
     */
    public void navigateToCell(String pos_route, String pj_id, String pj_name, String ins_type, int ins_id, JSONObject data) {
        ARouter.getInstance().build(pos_route)
                .withString("ID", pj_id)
                .withString("PROJNAME", pj_name)
                .withString("INSTYPE", ins_type)
                .withInt("PATROL_ID", ins_id)
                .withString("MODULECONFIG", mApp.toString())
                .withString("USER_INFO", mUserInfo.toString())
                .navigation();
    }

    /**
     * Called for the first bound cell when the first list shown holds a single real project, so
     * it opens without a tap.
     */
    @Override
    public void onFirstItemBound(WaterPartrolListAdapter.ViewHolder viewHolder) {
        checkGpsAndValidate(viewHolder.cellData);
    }

    private void checkGpsAndValidate(JSONObject data){
        // Goes on only when openGps returns true; the presenter then skips padding cells and shows
        // any config errors.
        if (!openGps(getString(R.string.wp_must_opengps))) {
            return;
        }
        mPresenter.checkPatrolConfig(data);
    }

    @Override
    public void showTypeDialog(JSONObject projData) {
        View instypeView = LayoutInflater.from(this).inflate(R.layout.wp_type_recview, null, false);
        RecyclerView recType = (RecyclerView) instypeView.findViewById(R.id.recType);
        recType.setLayoutManager(new LinearLayoutManager(this));
        recType.setHasFixedSize(true);
        recType.setItemAnimator(new DefaultItemAnimator());
        recType.addItemDecoration(new DividerItemDecoration(this, 1, R.drawable.wp_recycleview_divider));
        // The adapter lists projData's patrol_type_list and reports the choice back to this
        // activity's onTypeClicked.
        WaterPartrolTypeRecyclerViewAdapter adapter = new WaterPartrolTypeRecyclerViewAdapter(projData);
        adapter.setItemListener(this);
        recType.setAdapter(adapter);
        startSoundService(R.raw.choice_ins_type);
        // Each call replaces the field with a new dialog; onTypeClicked and onDestroy close the
        // latest one.
        bottomDialog = new BottomDialog(this, instypeView, getString(R.string.wp_choice_instype));
        bottomDialog.show();
    }

    @Override
    public void onTypeClicked(String pj_id, String pj_name, String ins_type, int ins_id, int ins_count, JSONObject projData) {
        // The chooser is closed first so that neither the error nor the next screen appears over
        // it.
        if (null != bottomDialog) {
            bottomDialog.cancel();
        }
        // A type whose cell_count is missing counts as 0 and shows an error instead of navigating.
        if (0 == ins_count) {
            showErrorRes(R.string.wp_nopos);
            return;
        }
        navigateToCell(routePath, pj_id, pj_name, ins_type, ins_id, projData);
    }

    @Override
    public void showErrorMessage(String message) {
        showMsgDialog(message);
    }

    private void stopLocationService() {
        MsgEvent msgEvent = new MsgEvent("MSG_STOP_LOCATION");
        MsgEvent.postSticky(msgEvent);
    }

    @Override
    protected void onDestroy() {
        // Both services are stopped through posted events rather than by calling them directly.
        stopLocationService();
        MsgEvent.postSticky(new MsgEvent("MSG_TIMESERVICE_STOP"));
        // Closes any dialog that is still open so it does not outlive the activity.
        if (null != bottomDialog) {
            bottomDialog.superDismiss();
        }
        if (null != normalDialog) {
            normalDialog.superDismiss();
        }
        super.onDestroy();
    }
}
