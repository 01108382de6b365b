/*
 * Runs a water patrol on a map: a start request returns a patrol id, location fixes arriving as
 * bus events are drawn as a blue track and buffered, and the buffer is posted to the server every
 * 30 seconds until an end request finishes the activity. gisId is the state that switches
 * behaviour: at -1 no patrol is active, so fixes only update the location display, the main button
 * starts a patrol and case upload is refused. Any other value makes fixes recorded, the button end
 * the patrol and back navigation blocked. Location starts once the map activates the location
 * source and permission request 1002 succeeds. Track, buffer and id survive recreation through the
 * saved-instance bundle.
 */
package net.synero.waterpolicy;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.SupportMapFragment;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.PolylineOptions;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.synero.baselibrary.common.MsgEvent;
import net.synero.baselibrary.service.LocationService;
import net.synero.baselibrary.util.AndroidUtil;
import net.synero.baselibrary.util.DateUtil;
import net.synero.baselibrary.util.SPUtils;
import net.synero.baselibrary.widget.dialog.WaittingDialog;
import net.synero.waterpolicy.base.BaseAMapActivity;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 高德地图显示当前位置
 */
@Route(path = "/waterPolicy/common")
public class WaterPolicyActivity extends BaseAMapActivity implements View.OnClickListener, PermissionListener {

    /**
     * Track drawn on the map, 8 wide and blue, created on the first successful fix; points are
     * added only while a patrol is active.
     */
    private PolylineOptions polylineOptions = null;
    /**
     * Fixes recorded since the last accepted upload; uploadGisInfo removes only the part it sent.
     */
    private ArrayList<AMapLocation> tempLocations = new ArrayList<AMapLocation>();
    /**
     * Set by activate and cleared by deactivate; handleLocation drops every fix while it is null.
     */
    private LocationSource.OnLocationChangedListener locationChangedListener = null;
    /**
     * Server patrol_id of the running patrol, or -1 when none has started.
     */
    private int gisId = -1;
    private WaittingDialog waittingDialog = null;
    /**
     * Set to false once the first patrol point is recorded.
     */
    private boolean firstPoint = true;
    /**
     * Static, so queued runnables outlive any one activity; TimerRunnable holds only a weak
     * reference to the activity.
     */
    private static Handler handler = new Handler();
    /**
     * Posted when a patrol is restored; startPatrol posts its own new TimerRunnable instead, which
     * removeCallbacksAndMessages(null) in onDestroy also removes.
     */
    private TimerRunnable timerRunnable;
    private Button startOrFinishButton;


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so that a recreated activity keeps drawing and uploading the same patrol.
        outState.putParcelable("POLYLINEOPTIONS", polylineOptions);
        outState.putParcelableArrayList("TEMPLOCATIONS", tempLocations);
        outState.putInt("GISID", gisId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAfterInit(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.polylineOptions = savedInstanceState.getParcelable("POLYLINEOPTIONS");
            this.tempLocations = savedInstanceState.getParcelableArrayList("TEMPLOCATIONS");
            this.gisId = savedInstanceState.getInt("GISID");
            // A restored active patrol must show the end-patrol label, since the button's action
            // depends on gisId, and resumes the periodic upload that onDestroy removed.
            if (this.gisId != -1) {
                this.startOrFinishButton.setText(getString(R.string.ins_wp_endins));
                handler.postDelayed(timerRunnable, 30000);
            }
        }
    }

    @Override
    public void initComponent() {
        setContentView(R.layout.waterpolicy);
        // Registration lets onEventMainThread receive location fixes; onDestroy unregisters.
        MsgEvent.register(this);
        this.startOrFinishButton = (Button)findViewById(R.id.btnStartOrFinish);
        this.startOrFinishButton.setOnClickListener(this);
        findViewById(R.id.btnCaseUpload).setOnClickListener(this);
        initMap();
        // Built here so that the restore branch of onAfterInit has a runnable to post.
        timerRunnable = new TimerRunnable(this);
        waittingDialog = new WaittingDialog(this);
    }

    @Override
    public View.OnClickListener leftClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };
    }

    @Override
    public void initData() {
        // The title comes from the APPNAME key of the module config object mApp.
        this.setTitle(mApp.optString("APPNAME"));
    }

    // AndPermission hands the results to the request's callback, this activity (BaseActivity.requestPermissions).
    @Override
    public void onSucceed(int requestCode, List<String> grantPermissions) {
        permissionListener.onSucceed(requestCode, grantPermissions);
    }

    @Override
    public void onFailed(int requestCode, List<String> deniedPermissions) {
        permissionListener.onFailed(requestCode, deniedPermissions);
    }

    /**
     * Reacts only to request code 1002, the location request made in activate; other codes are
     * ignored.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            if (requestCode == 1002) {
                startLocationService();
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            if (requestCode == 1002) {
                // If coarse location is held despite the failure report, a toast is enough;
                // otherwise a dialog shows the denial tips.
                if (AndPermission.hasPermission(WaterPolicyActivity.this, "android.permission.ACCESS_COARSE_LOCATION")) {
                    showToast(getString(R.string.ins_location_perm_deny));
                } else {
                    showPermDialog(getString(R.string.ins_location_deny_tips));
                }
            }
        }
    };

    /**
     * 启动定位服务（未运行时）
     */
    private void startLocationService() {
        // The service is started only when none with this class name is running, so repeated
        // grants do not restart it.
        if (!AndroidUtil.isServiceRunning(WaterPolicyActivity.this, LocationService.class.getName())) {
            Intent service = new Intent(this, LocationService.class);
            startService(service);
        }
    }

    /**
     * 初始化AMap对象
     **/
    private void initMap() {
        // The map is looked up from the R.id.map fragment once; setUpMap runs on every call.
        if (map == null) {
            map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        }
        setUpMap();
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // The listener is stored first, because handleLocation ignores fixes until it is set.
        this.locationChangedListener = listener;
        this.requestPermissions(1002, getString(R.string.ins_location_tips), new String[]{"android.permission.ACCESS_COARSE_LOCATION"});
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        this.locationChangedListener = null;
        this.stopLocation();
    }

    /**
     * 通知Service端终止定位
     */
    private void stopLocation() {
        // Stopping is requested through the event bus rather than by stopping the service
        // directly.
        MsgEvent.postSticky(new MsgEvent("MSG_STOP_LOCATION"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnStartOrFinish) {
            // With no patrol the button starts one; otherwise it sends the final upload with
            // isResult true, which finishes the activity once the server accepts it.
            if (this.gisId == -1) {
                try {
                    startPatrol();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Failures while building the start request, such as a missing APPEXT object,
                    // end here as a toast; failures on the end path are only logged.
                    showToast(getString(R.string.common_request_error));
                }
            } else {
                try {
                    uploadGisInfo(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        if (v.getId() == R.id.btnCaseUpload) {
            // Case upload needs a patrol id to attach to, so it is refused before a patrol starts.
            if(this.gisId == -1){
                showMsgDialog(getString(R.string.ins_wp_start_please));
                return;
            }
            Intent intent = new Intent(this, CaseUploadActivity.class);
            // The case screen gets the module config as a JSON string and the current patrol id.
            intent.putExtra("MODULECONFIG", mApp.toString());
            intent.putExtra("GISID", this.gisId);
            startActivity(intent);
        }
        if (v.getId() == R.id.btnLeft){
            onBackPressed();
        }
    }

    /**
     * 接收定位变化
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MsgEvent msgEvent) {
        // Only events tagged MSG_ONLOCCHANGED carry a fix, under the key AMAPLOCATION; other tags
        // are ignored.
        if (msgEvent.getTag().equals("MSG_ONLOCCHANGED")) {
            AMapLocation location = (AMapLocation) msgEvent.get("AMAPLOCATION");
            handleLocation(location);
        }
    }

    public void handleLocation(AMapLocation location) {
        // Fixes are dropped before activate, after deactivate, and when null.
        if (locationChangedListener != null && location != null) {
            if (location != null && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {

                if (polylineOptions == null) {
                    polylineOptions = new PolylineOptions();
                    polylineOptions.width(8).color(Color.BLUE);
                }
                // The map is cleared on every fix, so the polyline is drawn again below with every
                // point so far.
                map.clear();
                setUpMyLocationStyle();
                animateCameraTo(location.getLatitude(), location.getLongitude(), defaultZoom);
                // Passes the fix to the map's location source callback, so the position on the map
                // follows it.
                locationChangedListener.onLocationChanged(location);

                // Fixes are buffered and added to the track only while a patrol is active.
                if (this.gisId != -1) {
                    this.firstPoint = false;
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    tempLocations.add(location);
                    polylineOptions.add(latLng);
                    // A line needs two points: the first recorded fix gives one point and nothing
                    // is drawn, the second gives two and the track appears.
                    if (polylineOptions.getPoints().size() >= 2) {
                        map.addPolyline(polylineOptions);
                    }
                }
            } else {
                // Failed fixes are only logged; nothing is recorded or drawn for them.
                String errText = "定位失败," + location.getErrorCode() + ": " + location.getErrorInfo();
                Log.e("AmapErr", errText);
            }

        }
    }

    private void startPatrol() {
        // The dialog stays up until onAfter, which runs after either the error or the response.
        waittingDialog.show();
        JSONObject appExt = this.mApp.optJSONObject("APPEXT");
        String url = appExt.optString("ROOT_URL") + "/webapi/api/v1/slgc/patrol/water/begin";

        // The patrol belongs to the user id kept in shared preferences under USERID, sent as an
        // empty string when absent.
        OkHttpUtils.post().tag(this).url(url).addParams("patrol_uid", SPUtils.get(this, "USERID", "").toString()).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                showToast(getString(R.string.common_request_error));
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray data = jsonObject.optJSONArray("data");
                    // An empty or missing data array leaves gisId at -1 with no message, so the
                    // button still reads as start.
                    if (data != null && data.length() > 0) {
                        // optInt gives 0 when patrol_id is absent, and 0 counts as an active
                        // patrol since only -1 means none.
                        gisId = data.optJSONObject(0).optInt("patrol_id");
                        startOrFinishButton.setText(getString(R.string.ins_wp_endins));
                        // The first periodic upload runs 30 seconds later; each run then reposts
                        // itself.
                        handler.postDelayed(new TimerRunnable(WaterPolicyActivity.this),30000);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                waittingDialog.cancel();
            }
        });
    }

    /**
     * A final upload (isResult true) shows the dialog and is sent even with an empty buffer; a
     * periodic one is skipped when nothing is buffered.
     */
    public void uploadGisInfo(final boolean isResult) throws Exception {
        if (isResult) {
            waittingDialog.show();
        } else if (tempLocations.size() == 0) {
            return;
        }
        String gisInfo = buildGisInfo();
        // Example: 5 fixes are sent, 2 more arrive during the request; on success the first 5 are
        // removed and the 2 remain.
        final int sent = tempLocations.size();
        JSONObject appExt = mApp.optJSONObject("APPEXT");
        String url = appExt.optString("ROOT_URL") + "/webapi/api/v1/slgc/patrol/water/gis-upload";

        // The patrol id and the is_result flag go out as the strings of the int and the boolean,
        // such as "true".
        OkHttpUtils.post().tag(this).url(url).addParams("patrol_id", "" + gisId).addParams("gis_info", gisInfo).addParams("is_result", "" + isResult).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                showToast(getString(R.string.ins_wp_gis_upload_faild));
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The server's boolean "data" field reports whether the upload was accepted.
                    // Only the sent points leave the buffer then, so points from a failed upload
                    // (and fixes that came in meanwhile) are sent next time.
                    if (jsonObject.optBoolean("data")) {
                        if (isResult) {
                            showToast(getString(R.string.ins_wp_endins_success));
                            // finish only schedules closing, so the buffer is still trimmed on the
                            // next line.
                            finish();
                        }
                        tempLocations.subList(0, sent).clear();
                    } else {
                        showToast(getString(R.string.ins_wp_gis_upload_faild));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                waittingDialog.cancel();
            }
        });
    }

    /**
     * Turns the buffered fixes into a JSON array, one object per fix in buffer order, e.g. 3
     * buffered fixes give 3 objects with lttd, lgtd, tm, locationtype and satellites.
     */
    private String buildGisInfo() {
        int count = tempLocations.size();
        JSONArray array = new JSONArray();
        for (int i = 0; i < count; i++) {
            AMapLocation location = tempLocations.get(i);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("lttd", location.getLatitude());
                jsonObject.put("lgtd", location.getLongitude());
                // getTime is in epoch milliseconds; DateUtil formats it with a null pattern
                // argument.
                jsonObject.put("tm", DateUtil.formatDate(new Date(location.getTime()), null));

                jsonObject.put("locationtype", location.getLocationType());
                jsonObject.put("satellites", location.getSatellites());

                array.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array.toString();
    }

    @Override
    public void onBackPressed() {
        // Leaving is refused while a patrol runs, so the patrol can only end through the end
        // button.
        if (gisId != -1) {
            showMsgDialog(getString(R.string.ins_cannot_finish));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops location updates and drops the listener before the bus registration is removed.
        deactivate();
        MsgEvent.unregister(this);
        // Removes the field instance only; the next line clears every other pending runnable and
        // message on the shared static handler.
        handler.removeCallbacks(timerRunnable);
        handler.removeCallbacksAndMessages(null);
        if (this.waittingDialog != null)
            this.waittingDialog.superDismiss();
        super.onDestroy();
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Returning null from both info-window methods leaves the map to use its default info
        // window.
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    /**
     * Periodic uploader: each run sends the buffered fixes as a non-final upload and reposts
     * itself 30 seconds later, for as long as the activity is still reachable. An exception from
     * the upload is logged and the reposting still happens. Once the activity has been collected,
     * the run does nothing and the chain stops.
     */
    private static class TimerRunnable implements Runnable {
        WeakReference<WaterPolicyActivity> activityRef = null;

        public TimerRunnable(WaterPolicyActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            if (activityRef.get() != null) {
                try {
                    activityRef.get().uploadGisInfo(false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                handler.postDelayed(this, 30000);
            }
        }
    }
}
