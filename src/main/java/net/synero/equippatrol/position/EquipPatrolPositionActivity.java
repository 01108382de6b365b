/*
 * Shows a project's patrol positions as a grid built from a server list of items, and runs one
 * patrol from its start to its end. initData reads the intent and the app config. It then loads
 * the list with an empty patrol id, or it asks whether to start a new patrol or continue the one
 * it was given. The presenter answers through showPositions, showConfirmDialog, setPatrolId,
 * openReport and closeView. patrolId is the shared state: -1 means no patrol is running, and any
 * other value blocks leaving the screen and lets the first loaded list start the end-button
 * countdown. Scanning a QR code opens a device report, and tapping a position opens its cell
 * screen.
 */
package net.synero.equippatrol.position;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.SearchView;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.flyco.animation.BounceEnter.BounceTopEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;

import java.util.ArrayList;
import java.util.List;

import net.synero.baselibrary.base.BaseActivity;
import net.synero.baselibrary.common.MsgEvent;
import net.synero.baselibrary.util.NetworkUtils;
import net.synero.baselibrary.util.SPUtils;
import net.synero.baselibrary.widget.dialog.WaittingDialog;
import net.synero.equippatrol.R;
import net.synero.equippatrol.cell.EquipPatrolCellActivity;
import net.synero.equippatrol.position.entity.EquipPatrolPostionEntity;
import net.synero.equippatrol.report.ReportActivity;
import net.synero.qrcode.QrCodeActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description：设备巡检位置列表界面
 */

public class EquipPatrolPositionActivity extends BaseActivity<EquipPatrolPositionPresenter>
        implements View.OnClickListener,EquipPatrolPositionListView {
    private GridView gridView;//列表
    private SearchView searchView = null;//搜索框
    private WaittingDialog waitingDialog = null;//进度对话框
    private EquipPatrolPositionAdapter adapter = null;//适配器
    /**
     * -1 means no patrol is running. Any other id blocks the back key and the title back button,
     * and is sent along when the patrol is ended.
     */
    private int patrolId = -1;//巡检实例id
    private Button endButton = null;//结束巡检按钮
    private NormalDialog confirmDialog = null;
    /**
     * Static, so all instances of this screen share it. It keeps later showPositions calls from
     * restarting the countdown, and onDestroy resets it.
     */
    private static Boolean timerStarted = false;
    /**
     * Package-visible so that EndDialogConfirmListener can dismiss it.
     */
    NormalDialog endDialog = null; 
    String appCode;
    String pjcd = "";
    String userId = "";
    String isDuty = "true";
    /**
     * The raw, ungrouped server array from the last load, passed whole to the cell screen.
     */
    private JSONArray cellList = null;
    List<EquipPatrolPostionEntity> positions;
    /**
     * "QRCODE" or "ALL" adds the scan button to the title bar; the default "CLICK" does not.
     */
    private String enterNextType = "CLICK";
    /**
     * Countdown length in milliseconds, read from TIMER with a default of 300000 (five minutes).
     */
    private int timeout = 0;
    CountDownTimer countDownTimer;
    private NormalDialog startDialog;


    @Override
    public void onAfterInit(Bundle savedInstanceState) {
        if(savedInstanceState != null){
            // Restores the id that onSaveInstanceState stored under "GISID".
            patrolId = savedInstanceState.getInt("GISID");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("GISID", patrolId);
    }

    @Override
    public void initComponent() {
        MsgEvent.register(this);//注册事件
        setContentView(R.layout.ep_activity_position_and_cell);
        gridView = (GridView) findViewById(R.id.gdvList);
        searchView = (SearchView) findViewById(R.id.sv);
        searchView.setVisibility(View.GONE);//隐藏搜索框
        waitingDialog = new WaittingDialog(this);
        mPresenter = new EquipPatrolPositionPresenter();
        mPresenter.attachView(this);
    }

    @Override
    public void initData() {
        setTitle(getIntent().getStringExtra("PROJNAME"));
        // Keeps only the part before the first underscore, e.g. "abc_def" gives "abc"; a value
        // without an underscore is kept whole. It is sent as "modular" when a patrol begins or
        // ends.
        appCode = mApp.optString("APPCODE").split("_")[0];
        pjcd = getIntent().getStringExtra("ID");
        // -1 when the caller passes no running patrol, which leads requestPositions to load
        // without asking.
        patrolId =  getIntent().getIntExtra("EQUIPINS_INSID", -1);
        userId = SPUtils.get(this, "USERID", "").toString();

        enterNextType = getAppExt().optString("ENTERNEXT_TYPE", "CLICK");
        timeout = getAppExt().optInt("TIMER", 300000);
        isDuty = getIntent().getStringExtra("ISDUTY");

        // showPositions later uses endButton and countDownTimer, which initEndButton creates at
        // the end of this method.
        requestPositions();

        // Only these two modes get the scan button; its clicks arrive in onClick as btnSetting.
        if(enterNextType.equals("QRCODE") || enterNextType.equals("ALL")){
            setBtnSettingIcon(R.mipmap.ep_qrcode);
            setBtnSettingClickListener(this);
        }

        initEndButton();
    }

    @Override
    public View.OnClickListener leftClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rule as the back key in onKeyDown: while a patrol is running, the screen
                // shows a message instead of closing.
                if (patrolId != -1) {
                    showMsgDialog(getString(R.string.ep_cannot_finish));
                } else {
                    finish();
                }
            }
        };
    }

    private void initEndButton() {
        endButton = (Button) findViewById(R.id.btnEndIns);
        endButton.setOnClickListener(this);
        // Counts down timeout in one-second ticks and keeps the button disabled until onFinish.
        // With timeout 300000 the label starts at about 05:00, because formatElapsedTime takes
        // seconds.
        countDownTimer = new CountDownTimer(timeout, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                endButton.setEnabled(false);
                endButton.setText(getString(R.string.ep_end_countdown) + DateUtils.formatElapsedTime(millisUntilFinished /  1000));
            }

            @Override
            public void onFinish() {
                endButton.setEnabled(true);
                endButton.setText(R.string.ep_end);
            }
        };
    }

    /**
     * 根据情况请求位置列表
     */
    private void requestPositions(){
        // No patrol yet: the empty id makes onPositionsLoaded ask whether to begin one. With an
        // existing id, the user chooses first.
        if(patrolId == -1){
            mPresenter.loadPositions("",userId,pjcd,getAppExt(), isDuty);
        } else {
            showStartDialog();
        }
    }

    /**
     * 提示 开始新巡检 还是 继续原巡检
     */
    private void showStartDialog() {
        // Showing a dialog on an activity that is finishing would fail, so the prompt is dropped
        // instead.
        if (this == null || isFinishing()){
            return;
        }

        startDialog = new NormalDialog(EquipPatrolPositionActivity.this);
        // Not cancelable, so the user must pick one of the two buttons and a load always follows.
        startDialog.setCancelable(false);
        startDialog.setCanceledOnTouchOutside(false);
        startDialog.content(getString(R.string.ep_startnew_or_continue))
                .btnNum(2)
                .btnText(getString(R.string.ep_btn_startnew), getString(R.string.ep_btn_continue))
                .title(getString(R.string.common_tips))
                .showAnim(new BounceTopEnter())
                .dismissAnim(new SlideBottomExit());
        startDialog.show();
        // The listeners match btnText in order: the first starts a new patrol, the second
        // continues the old one.
        startDialog.setOnBtnClickL(new OnBtnClickL() {
                    @Override
                    public void onBtnClick() { //开始新巡检
                        startDialog.superDismiss();
                        // Dropping the old id makes the following load use an empty id, which
                        // leads to the begin prompt.
                        patrolId = -1;
                        mPresenter.loadPositions("",userId,pjcd,getAppExt(), isDuty);
                    }
                }, new OnBtnClickL() {//继续原巡检
                    @Override
                    public void onBtnClick() {
                        startDialog.cancel();
                        // Passes the existing id as text, so the presenter shows the list without
                        // asking to begin.
                        mPresenter.loadPositions(patrolId + "",userId,pjcd,getAppExt(), isDuty);
                    }
                }
        );
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MsgEvent event) {
        // Posted as a sticky event after a patrol ends successfully. It reloads using the event's
        // GIS_ID, and does nothing while offline.
        if (event.getTag().equals("MSG_PROJPOS_REFRESH")) {
            if (!NetworkUtils.isConnected()) {
                return;
            }
            String gisId = (String) event.get("GIS_ID");
            mPresenter.loadPositions(gisId,userId,pjcd,getAppExt(), isDuty);
        }else if(event.getTag().equals("MSG_QRCODE_CALLBACK")){//扫码返回设备id
            // The scanned device's own id; the project code in pjcd stays as it is.
            String equipId = (String)event.get("device_id");
            // The presenter opens the report only when the returned content has a non-empty
            // content_list; otherwise it shows a message.
            mPresenter.loadDeviceContent(equipId, mApp.optJSONObject("APPEXT").optString("ROOT_URL"));
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnEndIns) {
            // The server's answer shows a message. On success it also posts the refresh event and
            // closes this screen.
            mPresenter.endPatrol(getAppExt(), patrolId, pjcd, getIntent().getStringExtra("PROPOSE_ID"), appCode);
        } else if (id == R.id.btnSetting) {//扫码，结果通过事件返回
            Intent intent = new Intent(this, QrCodeActivity.class);
            intent.putExtra("QRCODE_EVENT", 11);
            startActivity(intent);
        }
    }

    @Override
    public void openReport(JSONObject content) {
        Intent intent = new Intent(this, ReportActivity.class);
        intent.putExtra("ID",content.optString("device_id"));
        intent.putExtra("NAME",content.optString("name"));
        intent.putExtra("ASSIGN_UID",getIntent().getStringExtra("ASSIGN_UID"));
        // Not null here, because the presenter calls openReport only when content_list has
        // entries.
        intent.putExtra("EQUIPINS_CONTENT", content.optJSONArray("content_list").toString());
        // Sent as text here, while the cell screen receives PATROL_ID as an int.
        intent.putExtra("EQUIPINS_INSID", patrolId + "");
        intent.putExtra("MODULECONFIG", mApp.toString());
        startActivity(intent);
    }

    /**显示确认对话框*/
    @Override
    public void showConfirmDialog(String msg) {
        if (this == null || isFinishing()) {
            return;
        }

        confirmDialog = new NormalDialog(EquipPatrolPositionActivity.this);
        confirmDialog.setCancelable(false);
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.content(msg)
                .btnNum(2)
                .btnText(getString(R.string.common_cancel), getString(R.string.common_ok))
                .title(getString(R.string.common_tips))
                .showAnim(new BounceTopEnter())
                .dismissAnim(new SlideBottomExit());
        confirmDialog.show();
        // The first listener is the cancel button: it closes the screen without starting. The
        // second is OK: it begins a patrol, whose new id arrives in setPatrolId.
        confirmDialog.setOnBtnClickL(new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        confirmDialog.superDismiss();
                        finish();
                    }
                }, new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        confirmDialog.cancel();
                        //开始新巡检
                        mPresenter.beginPatrol(getAppExt(), pjcd, userId, appCode);
                    }
                }
        );
    }

    @Override
    public void setPatrolId(int patrolId){
        // Storing the id first means the reload passes a non-empty id, so no begin prompt appears,
        // and showPositions sees a running patrol and starts the countdown.
        this.patrolId = patrolId;
        mPresenter.loadPositions(this.patrolId + "",userId,pjcd,getAppExt(), isDuty);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning false without calling super keeps the activity open while a patrol runs.
            if (patrolId != -1) {
                showMsgDialog(getString(R.string.ep_cannot_finish));
                return false;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void closeView() {
        finish();
    }

    @Override
    public void showPositions(JSONArray result) {
        // Starts only once across instances, and only when a patrol is running, so a reload does
        // not restart the countdown.
        if(!timerStarted && patrolId != -1) {
            timerStarted = true;
            countDownTimer.start();
        }
        this.cellList = result;
        // Rebuilds positions and sets a new adapter on each load, so counts reflect the latest
        // server data.
        groupPositions(result);
        adapter = new EquipPatrolPositionAdapter(this, positions);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);
        // The end button appears only after a list has loaded.
        endButton.setVisibility(View.VISIBLE);
    }

    /**
     * 对原始数据重新分组
     * @param result
     */
    private void groupPositions(JSONArray result){
        // Groups items by their "position" text, in order of first appearance. For example, items
        // at A, B, A give two groups: A with 2 items and B with 1.
        positions = new ArrayList<EquipPatrolPostionEntity>();
        for (int i = 0; i < result.length(); i++) {
            EquipPatrolPostionEntity position = null;
            JSONObject obj = result.optJSONObject(i);
            String _position = obj.optString("position");
            if(positions.size() > 0) {
                for (int j = 0; j < positions.size(); j++) {
                    if (positions.get(j).getPositionName().equals(_position)) {
                        position = positions.get(j);
                    }
                }
            }
            if(position == null){
                position = new EquipPatrolPostionEntity();
                position.setPositionName(_position);
                positions.add(position);
            }
            String is_save = obj.optString("is_save");
            // An is_save value other than the text "null" counts the item as saved for its group.
            if (is_save != null && !is_save.equals("null")){
                position.incrementCount();
            }
            // Every item is added to its group, saved or not, so the adapter can show a total and
            // a saved count.
            position.getItems().put(obj);
        }
    }

    /**
     * 位置列表项点击事件
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
            // The holder is the tag that the adapter's getView sets, and it carries the entity
            // drawn in that cell.
            EquipPatrolPositionAdapter.ViewHolder holder = (EquipPatrolPositionAdapter.ViewHolder) view.getTag();
            String position = holder.entity.getPositionName();
            Intent intent = new Intent(EquipPatrolPositionActivity.this, EquipPatrolCellActivity.class);
            intent.putExtra("POSITION", position);
            intent.putExtra("ISDUTY", isDuty);
            intent.putExtra("PJCD", pjcd);
            intent.putExtra("ASSIGN_UID", getIntent().getStringExtra("ASSIGN_UID"));
            intent.putExtra("MODULECONFIG", mApp.toString());
            intent.putExtra("PATROL_ID", patrolId);
            // The whole ungrouped array is sent together with the chosen position name.
            intent.putExtra("CELLLIST", cellList.toString());
            startActivity(intent);
        }
    };

    /**
     * 显示进度对话框
     */
    @Override
    public void showLoading() {
        waitingDialog.show();
    }

    /**
     * 隐藏对话框
     */
    @Override
    public void hideLoading() {
        waitingDialog.cancel();
    }

    @Override
    public void showMessage(String msg) {
        showToast(msg);
    }

    @Override
    public void showMessageRes(int msg) {
        showToast(getString(msg));
    }

    @Override
    public void showErrorRes(int msg) {
        // Errors from the view interface appear as a dialog, while showMessage and showMessageRes
        // only show a toast.
        showMsgDialog(getString(msg));
    }

    @Override
    protected void onDestroy() {
        // Resets the shared flag so the next instance of this screen can start its own countdown.
        timerStarted = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (MsgEvent.isRegistered(this)) {
            MsgEvent.unregister(this);
        }
        if (endDialog != null) {
            endDialog.superDismiss();
        }
        if (waitingDialog != null) {
            waitingDialog.superDismiss();
        }
        if (confirmDialog != null) {
            confirmDialog.superDismiss();
        }
        super.onDestroy();
    }
}
