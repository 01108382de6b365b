/*
 * Runs one water patrol on a map screen: it shows the patrol's cells in a grid, draws the walked
 * track from filtered location fixes, opens a report screen for a tapped cell, and ends the patrol
 * with a confirmation and an upload. After setup, onAfterInit starts the presenter's location
 * timer and offers to start or resume; the presenter then calls back through showPatrolId,
 * showPoints, refreshList and showProgress. Location fixes arrive as bus events, pass through
 * filterLocation, and the accepted ones are drawn and kept in tempLocations, which the presenter
 * reads through getLocationList. The patrol id gisId is shared state: -1 means no patrol, and any
 * other value blocks leaving the screen.
 */
package net.synero.waterpatrol.cell;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.SupportMapFragment;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.PolylineOptions;
import com.flyco.animation.BounceEnter.BounceTopEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.synero.baselibrary.common.MsgEvent;
import net.synero.baselibrary.service.TimeService;
import net.synero.baselibrary.widget.dialog.WaittingDialog;
import net.synero.waterpatrol.R;
import net.synero.waterpatrol.base.BaseAMapActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

@Route(path = "/waterPartrol/cell")
public class WaterPatrolCellActivity extends BaseAMapActivity<WaterPatrolCellPresenter> implements WaterPatrolCellView {

    /**
     * Static, so one flag is shared by every instance of this activity. initCountDown resets it
     * and refreshList sets it, so the countdown starts only once after each initCountDown.
     */
    private static Boolean timerStarted = false;
    private TextView msgView = null;
    private Intent intent = null;
    private WaittingDialog waitDialog = null;

    /**
     * Stays -1 until a patrol id comes from the intent, from saved state or from showPatrolId. It
     * is sent as text to the report screen and passed to the upload.
     */
    private int gisId = -1;

    /**
     * Only written to the saved state as a JSON string when non-null, and parsed back in
     * onAfterInit.
     */
    private JSONArray cellList = null;

    /**
     * Holds every accepted fix in order, so the whole track can be redrawn after aMap.clear(). It
     * is created in initData only when nothing was restored.
     */
    private PolylineOptions polylineOptions = null;
    /**
     * Accepted fixes in arrival order. initData clears the list and a restore replaces it.
     */
    public ArrayList<AMapLocation> tempLocations = new ArrayList<>();

    /**
     * Set by activate and cleared by deactivate. handleLocation draws only while it is non-null.
     */
    private LocationSource.OnLocationChangedListener locationListener = null;

    private NormalDialog errorDialog = null;

    /**
     * 5 * 60 * 1000 = 300000 ms. It is read only when initCountDown builds the timer, so a later
     * setCountDownMillis does not change a timer that already exists.
     */
    private int countDownMillis = 5 * 60 * 1000;
    CountDownTimer countDownTimer;

    private String endLabel;

    private NormalDialog startDialog;
    private NormalDialog resumeDialog;

    private WaterPatrolCellAdapter cellAdapter;
    /**
     * Smoothed reference point of the accepted track, seeded by the first fix.
     */
    private TraceLocation baseTrace = new TraceLocation();
    /**
     * firstTempList buffers fixes accepted against baseTrace. secondTempList collects fixes that
     * agree with pendingTrace, a candidate position after a jump.
     */
    private List<TraceLocation> firstTempList = new ArrayList<>();
    private List<TraceLocation> secondTempList = new ArrayList<>();
    private Boolean firstFix = true;
    /**
     * Counts fixes accepted against the base. It is never reset.
     */
    private int firstCount = 0;
    private TraceLocation pendingTrace;
    private String traceLog;
    final int sampleCount = 20;
    private List<TraceLocation> traceList = new ArrayList<>();
    private NormalDialog endDialog;

    public void setCountDownMillis(int countDownMillis) {
        this.countDownMillis = countDownMillis;
    }

    /**
     * initComponent overwrites endLabel with the wp_end string, so a value set before that is
     * lost. onFinish reads the field when the countdown ends.
     */
    public void setEndLabel(String endLabel) {
        this.endLabel = endLabel;
    }

    /**
     * Saves the track, the fixes and the patrol id under the same keys that onAfterInit reads
     * back, so a recreated activity keeps the running patrol.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("POLYLINEOPTIONS", polylineOptions);
        outState.putParcelableArrayList("TEMPLOCATIONS", tempLocations);
        outState.putInt("GISID", gisId);
        // With no CELLLIST key the parse in onAfterInit throws, the exception is caught, and
        // cellList stays null.
        if (cellList != null)
            outState.putString("CELLLIST", cellList.toString());
    }

    /**
     * initData reads the intent captured here, so this method must run first. The presenter is
     * created and attached before initMap, and endButton is looked up here for the countdown to
     * use.
     */
    @Override
    public void initComponent() {
        MsgEvent.register(this);
        setContentView(R.layout.wp1_activity_cell);
        waitDialog = new WaittingDialog(this);
        msgView = (TextView) findViewById(R.id.tvMsg);
        GridView gridView = (GridView) findViewById(R.id.gdvList);
        gridView.setOnItemClickListener(itemClickListener);
        // Built with null cells, so getCount returns 0 until showPoints supplies data.
        cellAdapter = new WaterPatrolCellAdapter(this, null);
        gridView.setAdapter(cellAdapter);
        mPresenter = new WaterPatrolCellPresenter(this);
        endButton = (Button) findViewById(R.id.btnEndIns);
        mPresenter.attachView(this);
        mPresenter.setAppConfig(mApp);
        initMap();
        endLabel = getString(R.string.wp_end);
        intent = getIntent();
    }

    /**
     * Applies the same rule as the back key: while a patrol is running, the title bar's left
     * button shows a message instead of closing the screen.
     */
    @Override
    public View.OnClickListener leftClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gisId != -1) {
                    showMsgDialog(getString(R.string.wp_cannot_finish));
                } else {
                    finish();
                }
            }
        };
    }

    /**
     * Takes the patrol id from PATROL_ID, with -1 when there is none. Saved state applied in
     * onAfterInit can still replace it and tempLocations.
     */
    @Override
    public void initData() {
        tempLocations.clear();
        gisId = intent.getIntExtra("PATROL_ID", -1);
        setTitle(intent.getStringExtra("PROJNAME"));
        initCountDown();
        if (polylineOptions == null) {
            polylineOptions = new PolylineOptions();
            polylineOptions.width(5).color(Color.BLUE);
        }

    }

    /**
     * Ticks every 1000 ms and keeps the end button disabled while it counts. For example, 299000
     * ms left gives 299 s, which formatElapsedTime shows as "04:59". onFinish enables the button
     * and labels it with endLabel.
     */
    private void initCountDown() {
        timerStarted = false;
        countDownTimer = new CountDownTimer(countDownMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                endButton.setEnabled(false);
                endButton.setText(getString(R.string.wp_end_countdown)
                        + DateUtils.formatElapsedTime(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                endButton.setEnabled(true);
                endButton.setText(endLabel);
            }
        };
    }

    /**
     * When the app leaves the foreground, this marks the screen inactive and posts a sticky event
     * that enables background location. onResume posts the opposite event only on the first resume
     * after that.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isAppOnForeground()) {
            isActive = false;
            MsgEvent.postSticky(new MsgEvent("MSG_ENABLEBACKGROUNDLOCATION"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isActive) {
            isActive = true;
            MsgEvent.postSticky(new MsgEvent("MSG_DISABLEBACKGROUNDLOCATION"));
        }
    }

    /**
     * Restored values overwrite what initData read from the intent. The start-or-resume choice
     * then depends on whether a patrol id is known.
     */
    @Override
    public void onAfterInit(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            polylineOptions = savedInstanceState.getParcelable("POLYLINEOPTIONS");
            this.tempLocations = savedInstanceState.getParcelableArrayList("TEMPLOCATIONS");
            gisId = savedInstanceState.getInt("GISID");
            try {
                cellList = new JSONArray(savedInstanceState.getString("CELLLIST"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mPresenter.startLocationTimer();

        if (gisId == -1) {
            showStartDialog();
        } else {
            showResumeDialog();
        }
    }

    /**
     * Padding cells are empty JSON objects, so a tap on one does nothing. A cell without
     * checkpoints only shows a toast. Any other cell opens the report route, which receives the
     * cell's fields, the patrol id as a string, the patrol type, the config and the user info.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            WaterPatrolCellAdapter.ViewHolder holder = (WaterPatrolCellAdapter.ViewHolder) view.getTag();
            if (holder.item == null || holder.item.length() == 0) return;
            JSONArray checkPoints = holder.item.optJSONArray("checkpoint_list");
            if (checkPoints == null || checkPoints.length() == 0) {
                showToast(getString(R.string.wp_no_inspoint));
                return;
            }
            ARouter.getInstance().build("/waterPartrol/report").withString("ID", holder.item.optString("pjcd")).withString("NAME", holder.item.optString("cell_name"))
                    .withString("CELL_ID", holder.item.optString("cell_id")).withString("GIS_ID", "" + gisId)
                    .withString("POSITION", holder.item.toString()).withString("PATROL_TYPE", getIntent().getStringExtra("INSTYPE"))
                    .withString("MODULECONFIG", mApp.toString()).withString("USER_INFO", mUserInfo.toString())
                    .navigation();
        }
    };

    /**
     * The map is fetched from the fragment only if aMap is not already set.
     */
    private void initMap() {
        if (aMap == null) aMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        setUpMap();
    }

    /**
     * Runs on the main thread. Both refresh tags reload the points for the current gisId, the
     * location tag feeds handleLocation, and any other tag is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MsgEvent msg) {
        String actionType = msg.getTag();
        if (actionType.equals("MSG_PROJPOS_REFRESH")) {
            showPatrolId(gisId);
        } else if (actionType.equals("MSG_ONLOCCHANGED")) {
            handleLocation((AMapLocation) msg.get("AMAPLOCATION"));
        } else if (actionType.equals("MSG_ONLOADSUCCESS")) {
            showPatrolId(gisId);
        }
    }

    /**
     * The fix gets the TimeService clock time before filtering, so every interval in
     * filterLocation is measured on that clock. A rejected fix is neither drawn nor stored.
     */
    public void handleLocation(AMapLocation location) {
        location.setTime(TimeService.getCurrentTime().getTime());
        if (locationListener != null && location != null) {
            if (!filterLocation(location)) return;
            //防止重复添加
            aMap.clear();
            redrawMarkers();
            showLocationMarker(location.getLatitude(), location.getLongitude(), locationMarker);
            //调用onLocationChanged
            locationListener.onLocationChanged(location);

            tempLocations.add(location);
            polylineOptions.add(new LatLng(location.getLatitude(), location.getLongitude()));
            // A polyline needs two points, so the first accepted fix shows only the marker.
            if (polylineOptions.getPoints().size() >= 2) {
                aMap.addPolyline(polylineOptions);
            }
        } else {
            Log.e("AmapErr", "定位失败," + location.getErrorCode() + ": " + location.getErrorInfo());
        }
    }

    /**
     * Both buttons dismiss the dialog, which cannot be cancelled otherwise. The left button closes
     * the screen. The right button asks the presenter to start a patrol for the project ID and
     * INSTYPE in the intent.
     */
    private void showStartDialog() {
        if (this == null || isFinishing()) {
            return;
        }
        startDialog = new NormalDialog(this);
        startDialog.setCancelable(false);
        startDialog.setCanceledOnTouchOutside(false);
        startDialog.content(getString(R.string.wp_start_or_not)).btnNum(2)
                .btnText(getString(R.string.common_cancel), getString(R.string.common_ok))
                .title(getString(R.string.common_tips))
                .showAnim(new BounceTopEnter())
                .dismissAnim(new SlideBottomExit()).show();
        startDialog.setOnBtnClickL(
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        startDialog.cancel();
                        finish();
                    }
                },
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        startDialog.cancel();
                        mPresenter.startPatrol(intent.getStringExtra("ID"), intent.getStringExtra("INSTYPE"));
                    }
                }
        );
    }


    /**
     * The left button starts a new patrol exactly as the start dialog does. The right button keeps
     * the current gisId.
     */
    private void showResumeDialog() {
        if (this == null || isFinishing()) {
            return;
        }
        resumeDialog = new NormalDialog(this);
        resumeDialog.setCancelable(false);
        resumeDialog.setCanceledOnTouchOutside(false);
        resumeDialog.content(getString(R.string.wp_startnew_or_continue)).btnNum(2)
                .btnText(getString(R.string.wp_btn_startnew), getString(R.string.wp_btn_continue))
                .title(getString(R.string.common_tips))
                .showAnim(new BounceTopEnter())
                .dismissAnim(new SlideBottomExit()).show();
        resumeDialog.setOnBtnClickL(
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        resumeDialog.superDismiss();
                        mPresenter.startPatrol(intent.getStringExtra("ID"), intent.getStringExtra("INSTYPE"));
                    }
                },
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        resumeDialog.cancel();
                        // Continuing reloads the points for the running patrol, the one passed in
                        // the intent or restored from saved state.
                        showPatrolId(gisId);
                    }
                }
        );
    }

    @Override
    public void showLoading() {
        if (waitDialog != null) waitDialog.show();
    }

    @Override
    public void hideLoading() {
        if (waitDialog != null && waitDialog.isShowing()) waitDialog.cancel();
        
    }

    @Override
    public void showMessage(String msg) {
        showToast(msg);
    }

    @Override
    public void showMessageRes(int resid) {
        showToast(getString(resid));
    }

    @Override
    public void showErrorRes(int resid) {
        showMsgDialog(getString(resid));
    }

    /**
     * The patrol id is stored before the points are loaded, so the load and any later upload use
     * the new id. Each refresh event reloads the whole list through this method.
     */
    @Override
    public void showPatrolId(int patrolId) {
        this.gisId = patrolId;
        mPresenter.loadPatrolPoints(intent.getStringExtra("ID"), gisId,
                intent.getStringExtra("INSTYPE"));
    }

    @Override
    public void showFinishPrompt() {
        finish();
    }

    /**
     * Plays a sound and replaces the grid's data. The adapter then pads the array to full rows.
     */
    @Override
    public void showPoints(JSONArray jsonArray) {
        startSoundService(R.raw.point_ins);
        cellAdapter.setCells(jsonArray);
    }

    /**
     * Starts the countdown only on the first call after initCountDown. Each call rewires the end
     * button to submitClickListener.
     */
    @Override
    public void refreshList() {
        if (!timerStarted) {
            timerStarted = true;
            countDownTimer.start();
        }
        endButton.setVisibility(View.VISIBLE);
        endButton.setOnClickListener(submitClickListener);
    }

    /**
     * The two counts fill the wp_msg format string in order, unpatrolled then patrolled, and the
     * result is rendered as HTML.
     */
    @Override
    public void showProgress(int unpatrolled, int patrolled) {
        msgView.setVisibility(View.VISIBLE);
        msgView.setText(Html.fromHtml(String.format(getResources().getString(R.string.wp_msg),
                unpatrolled, patrolled)));
    }

    /**
     * The buttons here are OK then Cancel, the reverse of the start dialog. OK uploads the
     * presenter's collected locations for gisId, passing true and the project ID.
     */
    @Override
    public void showCheckMessage(String msg) {
        if (this == null || isFinishing()) {
            return;
        }
        startSoundService(R.raw.ins_end);
        endDialog = new NormalDialog(this);
        endDialog.setCancelable(false);
        endDialog.setCanceledOnTouchOutside(false);
        endDialog.content(msg).btnNum(2)
                .btnText(getString(R.string.common_ok), getString(R.string.common_cancel))
                .title(getString(R.string.common_tips))
                .showAnim(new BounceTopEnter())
                .dismissAnim(new SlideBottomExit()).show();
        endDialog.setOnBtnClickL(
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        endDialog.cancel();
                        mPresenter.uploadGis(mApp, gisId, mPresenter.collectLocations(), true, intent.getStringExtra("ID"));
                    }
                },
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        endDialog.cancel();
                    }
                }
        );
    }

    /**
     * Returns the module config object mApp, the same one sent to the report screen.
     */
    @Override
    public JSONObject getPatrolInfo() {
        return mApp;
    }

    @Override
    public int getPatrolId() {
        return gisId;
    }

    @Override
    public ArrayList<AMapLocation> getLocationList() {
        return tempLocations;
    }

    @Override
    public String getProjectCode() {
        return intent.getStringExtra("ID");
    }

    /**
     * The dialog has one button and cannot be cancelled, so dismissing it always closes the
     * screen.
     */
    @Override
    public void showProposer(String proposerName) {
        if (this == null || isFinishing()) {
            return;
        }
        errorDialog = new NormalDialog(this);
        errorDialog.setCancelable(false);
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.content(proposerName).btnNum(1)
                .btnText(new String[]{"确定"})
                .title("提示")
                .showAnim(new BounceTopEnter())
                .dismissAnim(new SlideBottomExit()).show();
        errorDialog.setOnBtnClickL(
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        errorDialog.dismiss();
                        finish();
                    }
                }
        );
    }

    public Button endButton;

    public View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mPresenter.showCheckMessage(getString(R.string.wp_submit_msg1), getString(R.string.wp_submit_msg2));
        }
    };

    /**
     * While a patrol is running, the back key never reaches super, so the activity stays open and
     * a message is shown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (gisId != -1) {
                showMsgDialog(getString(R.string.wp_cannot_finish));
                return false;
            } else return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Returning null here and from getInfoWindow leaves the map's default info window in use.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * 自定义infowinfow窗口
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationchangedListener) {
        locationListener = onLocationchangedListener;
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        locationListener = null;
    }

    /**
     * Two-state jump filter. Against baseTrace, a fix is accepted if it lies within 20 m per whole
     * second since the base time, and the base then moves 80% of the way to it. For example, 10 s
     * later the limit is 200 m: 150 m is accepted, 250 m is rejected and starts a pending
     * candidate. While a candidate exists, fixes are checked only against it, at 16 m per second,
     * so fixes near the old base are rejected too. Intervals use integer division, so a fix 900 ms
     * later gets a limit of 0 m.
     */
    private Boolean filterLocation(AMapLocation location) {
        // traceLog gathers one log line for this call. The finally block writes it on every return
        // path.
        traceLog = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(location.getTime())) + "开始虑点\t";
        traceLog += location.getLatitude() + "|" + location.getLongitude() + "\t";
        try {
            // The first fix is always accepted and seeds both the base and the buffer.
            if (firstFix) {
                firstFix = false;
                baseTrace.setLatitude(location.getLatitude());
                baseTrace.setLongitude(location.getLongitude());
                baseTrace.setTime(location.getTime());
                traceLog += "第一次定位\t";
                TraceLocation addTempItem = new TraceLocation();
                addTempItem.setLatitude(location.getLatitude());
                addTempItem.setLongitude(location.getLongitude());
                addTempItem.setTime(location.getTime());
                firstTempList.add(addTempItem);
                firstCount++;
                return true;
            }
            traceLog += "非第一次定位\t";
            if (pendingTrace == null) {
                traceLog += "weight2 == null\t";
                long timeInterval = location.getTime() - baseTrace.getTime();
                long secondInterval = timeInterval / 1000;
                long MaxDistance = 20 * secondInterval;
                float distance = AMapUtils.calculateLineDistance(new LatLng(baseTrace.getLatitude(), baseTrace.getLongitude()), new LatLng(location.getLatitude(), location.getLongitude()));
                traceLog += "distance = " + distance + ",MaxDistance = " + MaxDistance + "\t";
                if (distance > MaxDistance) {
                    traceLog += "distance > MaxDistance\t";
                    long time = location.getTime();
                    pendingTrace = new TraceLocation();
                    pendingTrace.setLatitude(location.getLatitude());
                    pendingTrace.setLongitude(location.getLongitude());
                    pendingTrace.setTime(time);
                    secondTempList.add(pendingTrace);
                    return false;
                } else {
                    traceLog += "distance < MaxDistance\t";
                    TraceLocation addTempItem = new TraceLocation();
                    addTempItem.setLatitude(location.getLatitude());
                    addTempItem.setLongitude(location.getLongitude());
                    addTempItem.setTime(location.getTime());
                    firstTempList.add(addTempItem);
                    firstCount++;
                    // Smoothing example: a base latitude of 30.0 and a fix at 30.1 give 0.2*30.0 +
                    // 0.8*30.1 = 30.08.
                    baseTrace.setLatitude(0.2 * baseTrace.getLatitude() + 0.8 * location.getLatitude());
                    baseTrace.setLongitude(0.2 * baseTrace.getLongitude() + 0.8 * location.getLongitude());
                    baseTrace.setTime(location.getTime());
                    baseTrace.setSpeed(location.getSpeed());
                    // A plausible fix is accepted at once, so it is drawn and uploaded. The
                    // buffered fixes move to traceList in batches, once more than 3 are buffered.
                    if (firstTempList.size() > 3) {
                        traceLog += firstTempList.size() + "w1TempList.size() > 3\t";
                        traceList.addAll(firstTempList);
                        firstTempList.clear();
                        traceLog += "return true\t";
                        return true;
                    } else {
                        traceLog += firstTempList.size() + "w1TempList.size() < 3\t";
                        traceLog += "return true\t";
                        return true;
                    }
                }
            } else {
                // A candidate position is pending, so this fix is judged only against the
                // candidate.
                traceLog += "weight2 != null\t";
                long timeInterval = location.getTime() - pendingTrace.getTime();
                long secondInterval = timeInterval / 1000;
                long MaxDistance = 16 * secondInterval;
                float distance = AMapUtils.calculateLineDistance(new LatLng(pendingTrace.getLatitude(), pendingTrace.getLongitude()), new LatLng(location.getLatitude(), location.getLongitude()));
                traceLog += "distance = " + distance + ",MaxDistance = " + MaxDistance + "\t";
                // The fix disagrees with the candidate as well, so the candidate's collected fixes
                // are dropped and this fix becomes the new candidate.
                if (distance > MaxDistance) {
                    traceLog += "distance > MaxDistance\t";
                    secondTempList.clear();
                    long time = location.getTime();
                    pendingTrace = new TraceLocation();
                    pendingTrace.setLatitude(location.getLatitude());
                    pendingTrace.setLongitude(location.getLongitude());
                    pendingTrace.setTime(time);
                    secondTempList.add(pendingTrace);
                    return false;
                } else {
                    traceLog += "distance < MaxDistance\t";
                    TraceLocation addTempTem = new TraceLocation();
                    addTempTem.setLatitude(location.getLatitude());
                    addTempTem.setLongitude(location.getLongitude());
                    addTempTem.setTime(location.getTime());
                    secondTempList.add(addTempTem);
                    pendingTrace.setLatitude(0.2 * pendingTrace.getLatitude() + 0.8 * location.getLatitude());
                    pendingTrace.setLongitude(0.2 * pendingTrace.getLongitude() + 0.8 * location.getLongitude());
                    pendingTrace.setTime(location.getTime());
                    pendingTrace.setSpeed(location.getSpeed());
                    // More than 4 agreeing fixes (at least 5) promote the candidate. The base
                    // buffer goes to traceList only if more than 4 fixes were ever accepted
                    // against the base; otherwise it is discarded. The candidate's fixes follow
                    // it.
                    if (secondTempList.size() > 4) {
                        traceLog += "w2TempList.size() > 4\t";
                        if (firstCount > 4) {
                            traceLog += "w1Count > 4\t";
                            traceList.addAll(firstTempList);
                        } else {
                            traceLog += "w1Count < 4\t";
                            firstTempList.clear();
                        }
                        traceList.addAll(secondTempList);
                        secondTempList.clear();
                        // The candidate object itself becomes the base. Clearing pendingTrace
                        // afterwards means the base is the only reference that remains.
                        baseTrace = pendingTrace;
                        pendingTrace = null;
                        return true;
                    } else {
                        traceLog += "w2TempList.size()+" + secondTempList.size() + " < 4\t";
                        // Too few agreeing fixes so far, so this fix stays rejected while the
                        // candidate keeps collecting.
                        return false;
                    }
                }
            }
        } finally {
            Log.d("hhh", traceLog);
        }
    }

    /**
     * Detaches the map listener and the event bus subscription before dismissing the dialogs and
     * calling super.
     */
    @Override
    protected void onDestroy() {
        deactivate();
        if (MsgEvent.isRegistered(this)) MsgEvent.unregister(this);
        if (endDialog != null) {
            endDialog.superDismiss();
        }
        if (startDialog != null) {
            startDialog.superDismiss();
        }
        if (waitDialog != null) {
            waitDialog.superDismiss();
        }
        super.onDestroy();
    }
}
