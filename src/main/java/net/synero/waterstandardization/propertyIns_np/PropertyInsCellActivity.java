/*
 * Runs one patrol session for a project. It fetches the project's patrol points with a GET whose
 * query is filled from the intent, saved preferences and the module config, shows them in a
 * searchable grid, and offers to start a patrol when none is active. Starting posts a begin
 * request, stores the returned patrol id and reloads the points. An MSG_QRCODE_CALLBACK event
 * picks a point and opens the report screen, and the end button posts the end request and closes
 * the screen on success. patrolId ties these together: -1 means no patrol, any other value blocks
 * leaving and survives recreation through the saved state.
 */
package net.synero.waterstandardization.propertyIns_np;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.flyco.animation.BounceEnter.BounceTopEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import net.synero.baselibrary.base.BaseActivity;
import net.synero.baselibrary.common.MsgEvent;
import net.synero.baselibrary.service.TimeService;
import net.synero.baselibrary.util.DateUtil;
import net.synero.baselibrary.util.SPUtils;
import net.synero.baselibrary.widget.dialog.WaittingDialog;
import net.synero.qrcode.QrCodeActivity;
import net.synero.waterstandardization.R;
import net.synero.waterstandardization.propertyIns_np.adapter.PropertyInsCellAdapter;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * comment：巡查项目列表界面(室内巡查/室外巡查)
 */
public class PropertyInsCellActivity extends BaseActivity implements View.OnClickListener{
    // 项目列表控件
    private GridView gridView ;
    // 搜索控件
    private SearchView searchView = null;
    /**
     * Shown at the start of each request and cancelled in its callbacks.
     */
    private WaittingDialog waitingDialog = null;
    private PropertyInsCellAdapter adapter = null;
    /**
     * Holds the full, unfiltered list from the last successful load; filtering and the device
     * lookup both read from it, and it is null until the first response arrives.
     */
    private JSONArray projectArray = null;
    // 巡检Id
    private int patrolId = -1;
    // 结束巡查按钮
    private Button endButton = null;
    /**
     * Kept in a field so onDestroy can dismiss the start dialog if it is still open.
     */
    private NormalDialog confirmDialog = null;
    NormalDialog exitDialog = null;
    // 是否值班
    private boolean isDuty = true;
    // 指定巡查类型
    String insType = "snxc";

    @Override
    public void onAfterInit(Bundle savedInstanceState) {
        // Paired with MsgEvent.unregister in onDestroy; events are handled in onEventMainThread.
        MsgEvent.register(this);
        if ( savedInstanceState != null ) {
            // Restores the patrol id written by onSaveInstanceState, so a recreated activity keeps
            // its patrol and skips the start dialog.
            this.patrolId = savedInstanceState.getInt("GISID");
        }
        // The empty patrol id is what makes the response handler offer the start dialog; a
        // restored patrol reloads its points instead.
        loadPatrolPoints(patrolId == -1 ? "" : "" + patrolId);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving patrolId keeps the back-key and left-button block in force after the activity is
        // recreated.
        outState.putInt("GISID", this.patrolId);
    }

    @Override
    public View.OnClickListener leftClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the back key: while a patrol is running, the user must end it with
                // the end button.
                if ( patrolId != -1 ) {
                    showMsgDialog(getString(R.string.ins_cannot_finish));
                }
                else {
                    finish();
                }
            }
        };
    }

    @Override
    public void initComponent() {
        setContentView(R.layout.propertyins_activity_cell);
        this.gridView = (GridView) findViewById(R.id.gdvList);
        this.searchView = (SearchView) findViewById(R.id.sv);
        // Keeps the search field expanded instead of collapsed to an icon.
        this.searchView.setIconifiedByDefault(false);
        this.searchView.setOnQueryTextListener(this.queryTextListener);
        this.endButton = (Button) findViewById(R.id.btnEndIns);
        this.endButton.setOnClickListener(this);
        this.endButton.setText(R.string.ins_end);
        // 实例化Loading对话框
        this.waitingDialog = new WaittingDialog(this);
    }

    @Override
    public void initData() {
        // This overwrites the "snxc" default; loadPatrolPoints, startPatrol and endPatrol all send
        // it, and it relies on initData running before onAfterInit calls loadPatrolPoints.
        this.insType = getIntent().getStringExtra("INSTYPE");
        // 设置顶部栏
        setBtnSettingIcon(R.mipmap.ins_qrcode);
        setBtnSettingClickListener(this);
        // "snxc" and "swxc" get fixed titles; any other type falls back to APPNAME from the module
        // config, or "-" when that is absent.
        if ( insType.equals("snxc") ) {
            this.setTitle("室内巡查");
        }
        else if ( insType.equals("swxc") ) {
            this.setTitle("室外巡查");
        }
        else {
            this.setTitle(this.mApp.optString("APPNAME", "-"));
        }
    }

    /**
     * Fills the URL template by plain string replacement; for example, patrolId "" with isDuty
     * true yields "patrol_id=&...&is_duty=true". The waiting dialog is shown first, so every exit
     * path must cancel it. A request error, unparsable JSON or an empty point list all close the
     * activity.
     */
    private void loadPatrolPoints(String patrolId) {
        waitingDialog.show();
        String projectCode = getIntent().getStringExtra("ID");
        JSONObject appExt = this.mApp.optJSONObject("APPEXT");
        // Without APPEXT there is no ROOT_URL to build the request from, so the screen closes.
        if ( appExt == null ) {
            showToast(getString(R.string.ins_common_config_error));
            finish();
            return;
        }

        String url = appExt.optString("ROOT_URL") + "/webapi/api/v1/slgc/patrol/npwy/point?user_id=@user_id@&patrol_id=@patrol_id@&pjcd=@pjcd@&patrol_type=@patrol_type@&is_duty=@is_duty@";
        url = url.replace("@user_id@", SPUtils.get(this, "USERID", "").toString());
        url = url.replace("@patrol_id@", patrolId);
        url = url.replace("@pjcd@", TextUtils.isEmpty(projectCode) ? "" : projectCode);
        // "" + isDuty turns the boolean into the text "true" or "false".
        url = url.replace("@is_duty@", "" + isDuty);
        url = url.replace("@patrol_type@", insType);
        OkHttpUtils
                .get()
                .tag(this)
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // With no point list there is nothing to show, so a failed request closes
                        // the screen.
                        waitingDialog.cancel();
                        showToast(getString(R.string.common_request_error));
                        finish();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        waitingDialog.cancel();
                        try {
                            JSONObject root = new JSONObject(response);
                            // A missing "data" key gives null here, which the next check treats
                            // the same as an empty list.
                            projectArray = root.optJSONArray("data");
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                            showToast(getString(R.string.common_dataparse_error));
                            finish();
                            return;
                        }

                        if ( projectArray == null || projectArray.length() == 0 ) {
                            showToast(getString(R.string.ins_no_proj));
                            finish();
                            return;
                        }
                        // Every successful load rebuilds the grid, including reloads after a
                        // patrol starts or a refresh event arrives.
                        showProjectList(projectArray);
                        // Reference comparison against the literal: only the "" passed from
                        // onAfterInit is taken as the first load, never an id string built at run
                        // time.
                        if ( patrolId == "" ) {
                            showStartDialog(getString(R.string.ins_start_or_not));
                        }
                    }
                });
    }

    /*
     * comment：接收事件
     * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MsgEvent event){
        // A refresh passes the id as a String built at run time, so it never matches the ""
        // literal and never reopens the start dialog.
        if(event.getTag().equals("MSG_PROJPOS_REFRESH")){
            String patrolId = (String) event.get("GIS_ID");
            loadPatrolPoints(patrolId);
        }
        else if(event.getTag().equals("MSG_QRCODE_CALLBACK")) {
            // The scanned device id is matched against the "id" field of the loaded points.
            String deviceId = (String) event.get("device_id");
            reportDevice(deviceId);
        }
    }

    /*
     * comment：跳转页面
     * */
    private void reportDevice(String deviceId) {
        // Scans every entry without breaking, so when several points share the same id, the last
        // one wins.
        JSONObject targetProject = null;
        for( int i = 0; i < projectArray.length(); i++ ) {
            if ( this.projectArray.optJSONObject(i).optString("id").equals(deviceId) ) {
                targetProject = this.projectArray.optJSONObject(i);
            }
        }
        if ( targetProject == null ) {
            showToast("获取设备id失败！");
            return;
        }

        JSONArray projPos = targetProject.optJSONArray("content");
        // A point without a non-empty "content" array has nothing to report, so no report screen
        // is opened.
        if ( projPos == null || projPos.length() == 0 ) {
            showToast(getString(R.string.ins_nopos));
            return;
        }

        // Stops here when openGps returns false, without opening the report screen.
        if (!openGps(getString(R.string.ins_must_opengps))) {
            return;
        }
        Intent intent = new Intent(this, PropertyInsReportActivity.class);
        intent.putExtra("ID", targetProject.optString("id"));
        intent.putExtra("NAME", targetProject.optString("name"));
        intent.putExtra("EQUIPINS_CONTENT", projPos.toString());
        // Sent as a string, so it reads "-1" when no patrol has been started.
        intent.putExtra("EQUIPINS_INSID", "" + this.patrolId);
        intent.putExtra("MODULECONFIG", mApp.toString());
        this.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSetting:
                Intent intent = new Intent(this, QrCodeActivity.class);
                intent.putExtra("QRCODE_EVENT", 13);
                // Passed as a string in the same way as in reportDevice.
                intent.putExtra("EQUIPINS_INSID", "" + this.patrolId);
                intent.putExtra("ROOT_URL", this.mApp.optJSONObject("APPEXT").optString("ROOT_URL"));
                intent.putExtra("MODULECONFIG", mApp.toString());
                startActivity(intent);
                break;
            case R.id.btnEndIns:
                endPatrol();
                break;
            case R.id.btnLeft:
                // Mirrors leftClickListener and onKeyDown: leaving is refused while patrolId is
                // not -1.
                if ( this.patrolId != -1) {
                    showMsgDialog(getString(R.string.ins_cannot_finish));
                }
                else {
                    finish();
                }
                break;
        }
    }

    /*
     * comment：加载项目列表
     * */
    private void showProjectList(JSONArray projectList) {
        // A new adapter is created on every load; filterProjects later swaps its data in place
        // rather than replacing it.
        this.adapter = new PropertyInsCellAdapter(this, projectList);
        this.gridView.setAdapter(this.adapter);
        this.gridView.setOnItemClickListener(this.itemClickListener);
        // The end button is made visible only here, once a non-empty point list has loaded.
        this.endButton.setVisibility(View.VISIBLE);
    }

    /**
     * comment：列表点击事件
     * */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            PropertyInsCellAdapter.ViewHolder holder = (PropertyInsCellAdapter.ViewHolder) view.getTag();
        }
    };

    /**
     * comment：搜索事件
     * */
    private SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener(){
        // 当输入框内容改变的时候执行该方法
        @Override
        public boolean onQueryTextChange(String newText) {
            // Always filters the full projectArray rather than the list on screen, so deleting
            // characters widens the results again.
            filterProjects(projectArray, newText);
            // Returning false from both callbacks leaves the SearchView's own handling in place.
            return false;
        }

        // 当点击搜索框按钮时执行该方法
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

    };

    /**
     * comment：匹配项目
     * */
    private void filterProjects(JSONArray projectList, String keyword) {
        // projectArray is null before the first response, and the adapter does not exist yet
        // either, so nothing is touched.
        if ( projectList == null) {
            return;
        }
        // An empty keyword restores the full list.
        if ( TextUtils.isEmpty(keyword) ) {
            this.adapter.setData(projectList);
            this.adapter.notifyDataSetChanged();
            return;
        }
        int itemCount = projectList.length();
        JSONArray filterdArray = new JSONArray();
        for ( int i = 0; i < itemCount; i ++ ) {
            JSONObject proj = projectList.optJSONObject(i);
            // This is a case-sensitive substring match: keyword "A" matches "Pump A" but not "pump
            // a". Entries without a name read as "" and never match a non-empty keyword.
            if( proj.optString("name").contains(keyword) ) {
                filterdArray.put(proj);
            }
        }

        // The adapter shows the filtered copy while projectArray keeps the full list for the next
        // keystroke.
        this.adapter.setData(filterdArray);
        this.adapter.notifyDataSetChanged();
    }

    /*
     * comment：开始巡查
     * */
    private void startPatrol() {
        // Posts the begin request, then reloads the points with the returned id. That id is a
        // string built at run time, not the "" literal, so the start dialog is not shown again.
        waitingDialog.show();
        JSONObject appExt = this.mApp.optJSONObject("APPEXT");
        if ( appExt == null ) {
            showToast(getString(R.string.ins_common_config_error));
            return;
        }

        String projectCode = getIntent().getStringExtra("ID");
        String url = appExt.optString("ROOT_URL") + "/webapi/api/v2/slgc/patrol/npwy/patrol-begin";
        OkHttpUtils
                .post()
                .tag(this)
                .url(url)
                .addParams("pjcd", TextUtils.isEmpty(projectCode) ? "" : projectCode)
                .addParams("u_id", SPUtils.get(this, "USERID", "").toString())
                .addParams("patrol_type", insType)
                .addParams("patrol_begintime", DateUtil.formatDate(TimeService.getCurrentTime(), null))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        waitingDialog.cancel();
                        showToast(getString(R.string.common_request_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        waitingDialog.cancel();
                        try {
                            JSONObject root = new JSONObject(response);
                            JSONObject dataObj = root.optJSONObject("data");
                            // A missing or empty data object means no patrol id came back, so the
                            // screen closes.
                            if ( dataObj == null || dataObj.length() <= 0 ) {
                                showToast(getString(R.string.ins_cannot_getinsid));
                                finish();
                                return;
                            }
                            // When data has no patrol_id, patrolId becomes -1 and the reload is
                            // sent with "-1". Otherwise, from this assignment on, the back key and
                            // left button are blocked.
                            patrolId = dataObj.optInt("patrol_id", -1);
                            loadPatrolPoints("" + patrolId);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
    }

    /*
     * comment：结束巡查
     * */
    private void endPatrol() {
        // Sends the current patrolId ("-1" when none is active) and PROPOSE_ID from the intent,
        // which also defaults to -1 when the extra is absent.
        waitingDialog.show();
        String projectCode = getIntent().getStringExtra("ID");
        JSONObject appExt = this.mApp.optJSONObject("APPEXT");
        String url = appExt.optString("ROOT_URL") + "/webapi/api/v2/slgc/patrol/npwy/patrol-end";
        OkHttpUtils
                .post()
                .tag(this)
                .url(url)
                .addParams("patrol_id", "" + patrolId)
                .addParams("patrol_endtime", DateUtil.formatDate(TimeService.getCurrentTime(), null))
                .addParams("pjcd", TextUtils.isEmpty(projectCode) ? "" : projectCode)
                .addParams("propose_id", "" + getIntent().getIntExtra("PROPOSE_ID", -1))
                .addParams("modular", insType)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        waitingDialog.cancel();
                        showToast(getString(R.string.common_request_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        waitingDialog.cancel();
                        try {
                            JSONObject root = new JSONObject(response);
                            JSONObject dataObj = root.optJSONObject("data");
                            // Success requires data.data to be true; only then does the screen
                            // close. A response without a data object throws inside the try and is
                            // only logged.
                            if ( dataObj.optBoolean("data") ) {
                                showToast(getString(R.string.ins_equip_ins_end_success));
                                finish();
                            }
                            else {
                                showToast(getString(R.string.ins_equip_ins_end_error));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
    }

    private void showStartDialog(String msg) {
        // Guards against showing the dialog on an activity that is already finishing, for example
        // when a response arrives after the user left.
        if ( this == null || this.isFinishing() ) {
            return;
        }

        this.confirmDialog =  new NormalDialog(this);
        // The dialog cannot be dismissed by back or an outside touch, so the user must choose
        // between cancel and OK.
        this.confirmDialog.setCancelable(false);
        this.confirmDialog.setCanceledOnTouchOutside(false);
        this.confirmDialog.content(msg).btnNum(2).btnText(getString(R.string.common_cancel), getString(R.string.common_ok))
                .title(getString(R.string.common_tips))
                .showAnim(new BounceTopEnter())
                .dismissAnim(new SlideBottomExit())
                .show();
        // The listeners follow btnText order: the first (cancel) closes the screen without a
        // patrol, and the second (OK) starts one.
        this.confirmDialog.setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                confirmDialog.superDismiss();
                finish();
            }
        }, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                confirmDialog.cancel();
                startPatrol();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a patrol is active, super is skipped, so the activity's default back handling is
        // not invoked.
        if ( keyCode == event.KEYCODE_BACK) {
            if ( this.patrolId != -1) {
                showMsgDialog(getString(R.string.ins_cannot_finish));
                return false;
            }
            else {
                return super.onKeyDown(keyCode, event);
            }
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters first so no refresh or QR event reaches a screen that is being destroyed.
        MsgEvent.unregister(this);
        if ( this.exitDialog != null ) {
            this.exitDialog.superDismiss();
        }
        // Dismisses any dialogs still open so they are not left attached to the destroyed window.
        if ( this.waitingDialog != null ) {
            this.waitingDialog.superDismiss();
        }
        if ( this.confirmDialog != null ) {
            this.confirmDialog.superDismiss();
        }
        super.onDestroy();
    }
}
