/*
 * Shows an AMap 2D map with river routes drawn as red lines. The same screen offers a searchable
 * river-info list, a toggle for the local plan-map tile overlay, tap-to-measure distances, and
 * download or unzip of the offline map package. The presenter pushes data back through the view
 * callbacks (setRiverInfos, onRiversLoaded, showRivers, updateRiverInfoList). Location fixes
 * arrive as MsgEvent messages and refilter nearby rivers once the river list has loaded. One
 * storage permission code (1000) serves both map actions, so pendingRequest must be set before
 * each request to pick what the grant handler runs. The plotting flag gates map taps, and
 * plotPoints, distanceMarkers, plotOptions and plotLine together hold one measurement until it is
 * reset.
 */
package net.synero.filesquery.rmaps;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.SupportMapFragment;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.maps2d.model.TileOverlay;
import com.amap.api.maps2d.model.TileOverlayOptions;
import com.flyco.animation.BounceEnter.BounceBottomEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.synero.baselibrary.common.MsgEvent;
import net.synero.baselibrary.util.NetworkUtils;
import net.synero.baselibrary.widget.circleprogress.CircleProgress;
import net.synero.baselibrary.widget.dialog.CustomViewDialog;
import net.synero.baselibrary.widget.dialog.ProgressBarDialog;
import net.synero.baselibrary.widget.dialog.WaittingDialog;
import net.synero.baselibrary.widget.divider.DividerItemDecoration;
import net.synero.filesquery.R;
import net.synero.filesquery.base.BaseAMapActivity;
import net.synero.filesquery.common.FQ_URL;
import net.synero.filesquery.licinfo.LicInfoActivity;
import net.synero.filesquery.riverinfo.RiverInfoActivity;
import net.synero.filesquery.utils.LocalTileProvider;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the presenter's view, the click handler for the three toolbar labels, and the listener
 * for search-result rows; map callbacks such as onMapClick, onMarkerClick and getInfoWindow are
 * overrides of the base map activity.
 */
public class FilesQueryActivity extends BaseAMapActivity<FilesQueryPresenter>
        implements View.OnClickListener, FilesQueryview, RiverInfoSearchAdapter.OnLicInfoItemClickListener {

    /**
     * Read from APPEXT.ROOT_URL in initData and forwarded to both RiverInfoActivity and
     * LicInfoActivity.
     */
    private String rootUrl;
    TextView planMapToggle;
    TextView licInfoView;
    TextView measureButton;
    Double latitude, longitude;
    RiverInfoSearchAdapter searchAdapter;
    /**
     * Set by the presenter; searched by findRiverInfo and passed to the presenter's filter on
     * every query change.
     */
    JSONArray riverInfoArray;
    JSONObject selectedRiverInfo;
    private TileOverlay planMapOverlay;
    private LocationSource.OnLocationChangedListener locationListener;

    String selectedMarkerTitle;
    /**
     * Measurement state: one distance marker per tap, the tapped points in order, the options that
     * accumulate every point, and the polyline currently on the map.
     */
    List<Marker> distanceMarkers;
    List<LatLng> plotPoints;
    PolylineOptions plotOptions;
    Polyline plotLine;

    /**
     * rivers is the full list from the presenter; riverMarkers and riverLine belong only to the
     * single river chosen from the search list and are replaced on each choice.
     */
    List<RiverBean> rivers;
    List<Marker> riverMarkers;
    Polyline riverLine;

    private CustomViewDialog downloadDialog;
    private ProgressBarDialog progressDialog;
    private CircleProgress downloadProgress = null;
    private int downloadRequest = 1001;
    private int unzipRequest = 1002;
    /**
     * Both storage requests use permission code 1000, so this field tells getPerm and denyPerm
     * whether a download or an unzip asked for it.
     */
    private int pendingRequest = downloadRequest;
    private WaittingDialog waitDialog = null;

    private SearchView searchView = null;
    SearchView.SearchAutoComplete searchText;
    Boolean plotting = false;
    /**
     * Starts at (0,0); onRiversLoaded treats a zero longitude as "no fix yet", and a new fix
     * replaces it only after a move of more than 200 m.
     */
    LatLng currentLocation = new LatLng(0, 0);
    /**
     * Set only outside demo mode, so in demo mode location updates never refilter the rivers.
     */
    private boolean riversLoaded = false;

    @Override
    public void initComponent() {
        // Registering with MsgEvent is what lets onEventMainThread receive location messages;
        // onDestroy undoes it.
        MsgEvent.register(this);
        setContentView(R.layout.fq_activity_list);
        // The presenter is created and attached before initMap so later callbacks have a view to
        // report to.
        mPresenter = new FilesQueryPresenter(mApp);
        mPresenter.attachView(this);
        initSearchView();
        initMap();
    }

    @Override
    public void initData() {
        // Expects an APPEXT object in mApp; the same object is read again for RMAPS, RMAPS_URL and
        // DEMOMODE throughout the class.
        JSONObject obj = mApp.optJSONObject("APPEXT");
        rootUrl = obj.optString("ROOT_URL");
        setTitle(mApp.optString("APPNAME", "-"));
        waitDialog = new WaittingDialog(this);
        planMapToggle = (TextView) findViewById(R.id.tvPlanMap);
        licInfoView = (TextView) findViewById(R.id.tvLicInfo);
        measureButton = (TextView) findViewById(R.id.tvMapMeasure);
        measureButton.setOnClickListener(this);
        licInfoView.setOnClickListener(this);
        planMapToggle.setOnClickListener(this);
        // The adapter receives whatever riverInfoArray holds at this point; later results reach it
        // through updateRiverInfoList.
        initRecyclerView();

    }

    @Override
    public void onAfterInit(Bundle savedState) {
        // Request code 1002 here is the location permission and maps to getLocationPerm and
        // denyLocationPerm. It is separate from the unzipRequest value, which is only compared
        // inside the 1000 handlers.
        requestPermissions(1002, getString(R.string.fq_location_tips),
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
        // prepareData gets the RMAPS package name before any license or point data is requested.
        mPresenter.prepareData(mApp.optJSONObject("APPEXT").optString("RMAPS"));
        loadMapData();
    }

    private void loadMapData() {
        // Online, license and point data come from the network; offline, the presenter reads both
        // from its cache instead.
        if (NetworkUtils.isConnected()) {
            mPresenter.requestLicense();
            mPresenter.requestPointInfo();
        } else {
            mPresenter.loadLicenseFromCache();
            mPresenter.loadRiversFromCache();
        }
    }

    @PermissionYes(1002)
    private void getLocationPerm(List<String> grantedPermissions) {
        mPresenter.startLocationService(this);
    }

    @PermissionNo(1002)
    private void denyLocationPerm(List<String> deniedPermissions) {
        // The permission is checked again: if it is in fact held, only a toast is shown; otherwise
        // a dialog points the user to the settings.
        if (AndPermission.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            showToast(getString(R.string.fq_location_perm_deny));
        } else {
            showPermDialog(getString(R.string.fq_location_deny_tips));
        }
    }

    @Override
    public void setRiverInfos(JSONArray riverInfoArray) {
        this.riverInfoArray = riverInfoArray;
    }

    @Override
    public void onRiversLoaded(List<RiverBean> riverBeanList) {
        rivers = riverBeanList;
        // Demo mode filters around one fixed coordinate and leaves riversLoaded false, so later
        // fixes never move the filter.
        if (mApp.optJSONObject("APPEXT").optBoolean("DEMOMODE")) {
            mPresenter.filterRiversNear(rivers, new LatLng(30.571556, 120.835752));
        } else {
            riversLoaded = true;
            // Filters at once only if a fix already exists. Otherwise the first real fix does it,
            // because any point more than 200 m from (0,0) passes the distance test in
            // onLocationUpdate.
            if (currentLocation.longitude != 0) {
                mPresenter.filterRiversNear(rivers, currentLocation);
            }
        }
    }

    @Override
    public void showRivers(List<RiverBean> riverList) {
        // drawRivers keeps no references to what it adds, so lines from earlier calls stay on the
        // map.
        drawRivers(riverList);
    }

    private void initSearchView() {
        searchView = (SearchView) findViewById(R.id.sv);
        searchView.setOnQueryTextListener(queryListener);
        searchView.setIconifiedByDefault(false);
        // The inner text field of the SearchView; closeSearchView clears it and checks whether it
        // is shown.
        searchText = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recLicInfoList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(
                new DividerItemDecoration(
                        this, 1, R.drawable.fq_recycleview_divider));

        searchAdapter = new RiverInfoSearchAdapter();
        // riverInfoArray may still be null here; the list is refreshed later through
        // updateRiverInfoList.
        searchAdapter.setData(riverInfoArray);
        searchAdapter.setItemClickListener(this);
        recyclerView.setAdapter(searchAdapter);
    }

    @Override
    public void updateRiverInfoList(JSONArray jsonArray) {
        searchAdapter.setData(jsonArray);
        searchAdapter.notifyDataSetChanged();
    }

    private void initMap() {
        // Reuses an existing map and only otherwise fetches it from the map fragment; setupMap
        // runs in both cases.
        if (aMap == null) {
            aMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        }
        setupMap();
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // A non-null listener is the condition for onLocationUpdate to act at all; deactivate
        // clears it.
        locationListener = listener;
    }

    @Override
    public void deactivate() {
        locationListener = null;
        stopLocation();
    }

    private void stopLocation() {
        // Asks the location service through MsgEvent to stop; this activity itself handles only
        // MSG_ONLOCCHANGED.
        MsgEvent.postSticky(new MsgEvent("MSG_STOP_LOCATION"));
    }

    @Override
    public void confirmDownloadMap() {
        final NormalDialog confirmDialog = new NormalDialog(this);
        confirmDialog.content("是否要下载离线地图包？")
                .btnNum(2)
                .btnText("否", "是")
                .title("提示")
                .showAnim(new BounceBottomEnter())
                .dismissAnim(new SlideBottomExit())
                .show();

        // The first button ("否") only closes the dialog; the second records a download as the
        // pending action, then asks for storage permission under code 1000.
        confirmDialog.setOnBtnClickL(new OnBtnClickL() {
                            @Override
                            public void onBtnClick() {
                                confirmDialog.dismiss();
                            }
                        },
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        // This must be set before requestPermissions, because getPerm reads it to
                        // decide between downloading and unzipping.
                        pendingRequest = downloadRequest;
                        requestPermissions(1000, "下载地图包需要读写文件的权限是否授权？",
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                        confirmDialog.dismiss();
                    }
                });
    }

    /**
     * Opens a progress dialog that the back key cannot close, so only its cancel button or the
     * presenter's dismissDownloadDialog ends it, and then starts the download from
     * APPEXT.RMAPS_URL.
     */
    public void downloadMap() {
        View layoutView = LayoutInflater.from(this).inflate(R.layout.fq_dialog_update, null, false);
        downloadProgress = (CircleProgress) layoutView.findViewById(R.id.circleProgress);
        Button cancelButton = (Button) layoutView.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(downloadCancelListener);
        downloadDialog = new CustomViewDialog(this, layoutView, "下载", false);
        downloadDialog.setCancelable(false);
        downloadDialog.show();
        mPresenter.downloadZip(this, mApp.optJSONObject("APPEXT").optString("RMAPS_URL"));
    }

    private View.OnClickListener downloadCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Cancels every OkHttp request tagged with this activity, then closes the dialog.
            OkHttpUtils.getInstance().cancelTag(FilesQueryActivity.this);
            downloadDialog.cancel();
        }
    };

    @Override
    public void dismissDownloadDialog() {
        downloadDialog.cancel();
    }

    @Override
    public void setDownloadProgress(int percent) {
        // downloadProgress is only set in downloadMap, so progress updates are only valid after a
        // download has started.
        downloadProgress.setProgress(percent);
    }

    @Override
    public void confirmUnzipMap() {
        final NormalDialog confirmDialog = new NormalDialog(this);
        confirmDialog.content("是否要解压离线地图包？")
                .btnNum(2)
                .btnText("否", "是")
                .title("提示")
                .showAnim(new BounceBottomEnter())
                .dismissAnim(new SlideBottomExit())
                .show();

        // "否" only dismisses; "是" dismisses and goes through startUnzipMap, which asks for storage
        // permission first.
        confirmDialog.setOnBtnClickL(new OnBtnClickL() {
                            @Override
                            public void onBtnClick() {
                                confirmDialog.dismiss();
                            }
                        },
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        confirmDialog.dismiss();
                        startUnzipMap();
                    }
                });
    }

    @Override
    public void startUnzipMap() {
        // Uses the same code 1000 as the download, so pendingRequest is switched to unzipRequest
        // before the request.
        pendingRequest = unzipRequest;
        requestPermissions(1000, "解压离线地图包需要读写文件的权限是否授权？",
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    @Override
    public void showUnzipProgress() {
        // One dialog is created lazily and reused; hideUnzipProgress and setUnzipProgress rely on
        // this method having run first.
        if (progressDialog == null) {
            progressDialog = new ProgressBarDialog(this);
        }
        progressDialog.show();
        progressDialog.setTitle("当前解压进度");
    }

    @Override
    public void hideUnzipProgress() {
        progressDialog.cancel();
    }

    @Override
    public void setUnzipProgress(int progress) {
        progressDialog.setProgress(progress);
    }

    @Override
    public void showSituationMap() {
        // The file path under the offline maps directory carries three %s slots that
        // LocalTileProvider fills for each tile it is asked for.
        String mapPath = FQ_URL.bzhMapsDirectory + File.separator
                + mApp.optJSONObject("APPEXT").optString("RMAPS") + "/SituationMap/%s/%s/%s.png";
        LocalTileProvider provider = new LocalTileProvider(mapPath);
        // The overlay is not kept, so the situation map stays on for the life of the map.
        aMap.addTileOverlay(new TileOverlayOptions().tileProvider(provider));
    }

    public void showPlanMap() {
        String planMapPath = FQ_URL.bzhMapsDirectory + File.separator
                + mApp.optJSONObject("APPEXT").optString("RMAPS") + "/planMap/%s/%s/%s.png";
        LocalTileProvider provider = new LocalTileProvider(planMapPath);
        // Kept so hidePlanMap can remove exactly this overlay.
        planMapOverlay = aMap.addTileOverlay(new TileOverlayOptions().tileProvider(provider));

        // Zoom out and back so the map redraws its tiles
        float zoom = aMap.getCameraPosition().zoom;
        aMap.moveCamera(CameraUpdateFactory.zoomTo(0));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
    }

    public void hidePlanMap() {
        // Requires a prior showPlanMap; onClick keeps the two calls alternating through the toggle
        // label.
        planMapOverlay.remove();

        float zoom = aMap.getCameraPosition().zoom;
        aMap.moveCamera(CameraUpdateFactory.zoomTo(0));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // AndPermission delivers its own results to the annotated PermissionYes and PermissionNo
        // methods through the callback set in BaseActivity.requestPermissions.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionYes(1000)
    private void getPerm(List<String> grantedPermissions) {
        // Only a download or an unzip can be pending; unzipping uses the APPEXT.RMAPS package
        // name.
        if (pendingRequest == downloadRequest) {
            downloadMap();
        } else if (pendingRequest == unzipRequest) {
            mPresenter.unzipFile(mApp.optJSONObject("APPEXT").optString("RMAPS"));
        }
    }

    @PermissionNo(1000)
    private void denyPerm(List<String> deniedPermissions) {
        // Same pattern as the location denial, with a dialog text chosen by which map action was
        // pending.
        if (pendingRequest == downloadRequest) {
            if (AndPermission.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showToast(getString(R.string.fq_setting_write_storage_perm_deny));
            } else {
                showPermDialog(getString(R.string.fq_setting_deny_tips_downloadmap));
            }
        } else if (pendingRequest == unzipRequest) {
            if (AndPermission.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showToast(getString(R.string.fq_setting_write_storage_perm_deny));
            } else {
                showPermDialog(getString(R.string.fq_setting_deny_tips_unzip));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MsgEvent msg) {
        // Other tags are ignored; the handler runs on the main thread, where the map can be
        // updated.
        if (msg.getTag().equals("MSG_ONLOCCHANGED")) {
            onLocationUpdate((AMapLocation) msg.get("AMAPLOCATION"));
        }
    }

    public void onLocationUpdate(AMapLocation amapLocation) {
        // A fix with a non-zero error code still updates latitude and longitude, but it is not
        // passed to the map or the filter, only logged.
        if (locationListener != null && amapLocation != null) {
            latitude = amapLocation.getLatitude();
            longitude = amapLocation.getLongitude();
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {
                LatLng latLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                // Example: a fix 150 m from currentLocation leaves both it and the river filter
                // unchanged, while a fix 250 m away replaces it and refilters (if rivers have
                // loaded). Either way the map's location listener still receives the fix.
                if (AMapUtils.calculateLineDistance(currentLocation, latLng) > 200){
                    currentLocation = latLng;
                    if (riversLoaded){
                        mPresenter.filterRiversNear(rivers, currentLocation);
                    }
                }
                locationListener.onLocationChanged(amapLocation);
            } else {
                Log.e("AmapErr", "定位失败," + amapLocation.getErrorCode() + ": "
                        + amapLocation.getErrorInfo());
            }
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
    public void showMessage(String msg) {
        showToast(msg);
    }

    @Override
    public void showMessageRes(int strId) {
        showToast(getString(strId));
    }

    @Override
    public void showErrorRes(int strId) {
        showMsgDialog(getString(strId));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvPlanMap) {
            // The toggle state lives only in the label text, so the show and hide strings must
            // differ for this comparison to work.
            if (planMapToggle.getText().toString().trim().equals(getString(R.string.fq_show_planMap))) {
                planMapToggle.setText(R.string.fq_hide_planMap);
                showPlanMap();
            } else {
                hidePlanMap();
                planMapToggle.setText(getString(R.string.fq_show_planMap));
            }
        } else if (id == R.id.tvLicInfo) {
            Intent intent = new Intent(this, RiverInfoActivity.class);
            intent.putExtra("ROOT_URL", rootUrl);
            startActivity(intent);
        } else if (id == R.id.tvMapMeasure) {
            // Stopping a measurement clears every point, marker and line, so the next one starts
            // again from 0 m.
            if (!plotting) {
                measureButton.setText(R.string.fq_stop_plotting);
                startPlotting();
            } else {
                measureButton.setText(R.string.fq_start_plotting);
                plotting = false;
                resetPlotting();
            }
        }
    }

    private void resetPlotting() {
        clearPlotLine();
        clearDistanceMarkers();
        clearPlotPoints();
    }
    
    @Override
    public void onItemClick(JSONObject riverInfo) {
        closeSearchView();
        // Matches the trimmed rv_nm exactly against each RiverBean name; the loop does not stop at
        // a match, so the last river with that name is drawn.
        String riverName = riverInfo.optString("rv_nm").trim();
        RiverBean theRiver = null;
        if (rivers != null){
            for (int i = 0; i < rivers.size(); i++){
                if (rivers.get(i).getName().equals(riverName)){
                    theRiver = rivers.get(i);
                }
            }
        } else {
            showToast("没有点位信息！");
        }
        if (theRiver != null){
            drawRiver(theRiver);
        } else {
            showToast("没有点位信息！");
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returns true only for a marker whose title equals selectedMarkerTitle; any other marker
        // returns false and gets the map's default click handling.
        if (marker.getTitle().equals(selectedMarkerTitle)) {
            return true;
        } else {
            return false;
        }
    }
    
    public void startPlotting() {
        plotting = true;
    }

    @Override
    public void onMapReady() {
        // Example: pinching to zoom 17.3 ends in onCameraChangeFinish, which moves the camera back
        // to 16.
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            float maxZoom = 16.0f;
            float lastZoom = 11.0f;

            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // The zoom of this camera change is checked, so a change past the limit is
                // clamped to maxZoom at once.
                lastZoom = cameraPosition.zoom;
                if (lastZoom > maxZoom) {
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(maxZoom));
                }
            }
        });
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (plotting) {
            // The point is added before the marker because addDistanceMarker measures over
            // plotPoints, which must already include the new tap; the first tap therefore shows
            // "0m".
            addPlotPoint(latLng);
            addDistanceMarker(latLng);
            drawPlotLine(latLng);
        }
    }

    private void drawPlotLine(LatLng latLng) {
        if (plotOptions == null) {
            plotOptions = new PolylineOptions();
        }

        if (plotLine != null) {
            // The old line is removed and a new one is added from the options, which by then hold
            // every tapped point.
            plotLine.remove();
        }
        plotOptions.add(latLng)
                .width(5)
                .color(Color.argb(255, 182, 0, 0));
        plotLine = aMap.addPolyline(plotOptions);
    }

    private void drawRiver(RiverBean riverBean) {
        // Only the previously selected river is cleared; lines drawn by drawRivers are untouched.
        if (riverLine != null) {
            riverLine.remove();
        }

        if (riverMarkers != null){
            int markerCount = riverMarkers.size();
            for (int i = 0; i < markerCount; i++) {
                riverMarkers.get(i).remove();
                riverMarkers.get(i).destroy();
            }
            riverMarkers.clear();
        }

        if (riverMarkers == null){
            riverMarkers = new ArrayList<>();
        }

        PolylineOptions options = new PolylineOptions();
        options.addAll(riverBean.getPoints())
                .width(5)
                .color(Color.argb(255, 182, 0, 0));

        // A 30x30 fully transparent bitmap, shared by every marker of this river. The markers are
        // invisible tap targets whose attached object is the river name that getInfoWindow reads.
        Bitmap bmp = Bitmap.createBitmap(30, 30,
                Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.argb(0, 0, 0, 0));

        riverLine = aMap.addPolyline(options);

        for (int i = 0; i < riverBean.getPoints().size(); i++) {
            MarkerOptions markerOption = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(bmp))
                    .position(riverBean.getPoints().get(i))
                    .title("")
                    .draggable(true);
            Marker marker = aMap.addMarker(markerOption);
            marker.setObject(riverBean.getName());
            riverMarkers.add(marker);
        }
    }

    private void drawRivers(List<RiverBean> rivers){
        // Draws every river the same way as drawRiver, but keeps no line or marker references, so
        // these cannot be removed one by one later.
        for (int j = 0; j < rivers.size(); j++) {
            PolylineOptions options = new PolylineOptions();
            options.addAll(rivers.get(j).getPoints())
                    .width(5)
                    .color(Color.argb(255, 182, 0, 0));

            Bitmap bmp = Bitmap.createBitmap(30, 30,
                    Bitmap.Config.ARGB_8888);
            bmp.eraseColor(Color.argb(0, 0, 0, 0));

            aMap.addPolyline(options);

            for (int i = 0; i < rivers.get(j).getPoints().size(); i++) {
                MarkerOptions markerOption = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(bmp))
                        .position(rivers.get(j).getPoints().get(i))
                        .title("")
                        .draggable(true);
                Marker marker = aMap.addMarker(markerOption);
                marker.setObject(rivers.get(j).getName());
            }
        }
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View infoWindow = View.inflate(getApplicationContext(), R.layout.overlay_popup, null);
        // Only river markers carry a name object. Distance markers have none, so this method
        // returns null for them and the map uses its default window.
        final String riverName = (String)marker.getObject();
        if (riverName != null) {
            TextView title = (TextView) infoWindow.findViewById(R.id.map_bubbleTitle);
            title.setText(riverName);

            infoWindow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The lookup runs at click time, so it uses whatever riverInfoArray holds when
                    // the bubble is tapped.
                    selectedRiverInfo = findRiverInfo(riverName);
                    if (selectedRiverInfo != null) {
                        Intent intent = new Intent(FilesQueryActivity.this, LicInfoActivity.class);
                        intent.putExtra("riverInfoDetail", selectedRiverInfo.toString());
                        intent.putExtra("ROOT_URL", rootUrl);
                        startActivity(intent);
                    }

                }
            });

            return infoWindow;
        } else {
            return null;
        }
    }

    private JSONObject findRiverInfo(String riverName){
        if (riverInfoArray != null) {
            for (int i = 0; i < riverInfoArray.length(); i++) {
                // Returns the first exact rv_nm match; unlike onItemClick it does not trim the
                // name.
                if (riverInfoArray.optJSONObject(i).optString("rv_nm").equals(riverName)) {
                    return riverInfoArray.optJSONObject(i);
                }
            }
        }
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    private void clearPlotLine() {
        // Dropping the options makes the next tap start a fresh line rather than extend the old
        // one.
        plotOptions = null;
        if (plotLine != null) {
            plotLine.remove();
        }
    }

    private void addDistanceMarker(LatLng latLng) {
        if (distanceMarkers == null) {
            distanceMarkers = new ArrayList<>();
        }

        int distance = 0;
        // Sums consecutive segment lengths, so the label shows the path length up to this point,
        // not the straight-line distance. Example: segments of 120.4 m and 80.7 m. The int +=
        // float narrows after each addition (0+120.4→120, 120+80.7=200.7→200), so the label reads
        // "200m".
        for (int i = 0; i < plotPoints.size(); i++) {
            if (i != 0) {
                distance += AMapUtils.calculateLineDistance(plotPoints.get(i - 1),
                        plotPoints.get(i));
            }
        }
        MarkerOptions options = new MarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(0)).position(latLng);

        options.title(distance + "m");
        Marker marker = aMap.addMarker(options);
        // Opens the label at once, so the running distance shows without tapping the marker.
        marker.showInfoWindow();
        distanceMarkers.add(marker);
    }

    private void clearDistanceMarkers() {
        if (distanceMarkers != null) {
            int markerCount = distanceMarkers.size();
            for (int i = 0; i < markerCount; i++) {
                // Each marker is removed from the map and destroyed before the list is emptied.
                distanceMarkers.get(i).remove();
                distanceMarkers.get(i).destroy();
            }
            distanceMarkers.clear();
        }
    }

    private void addPlotPoint(LatLng latLng) {
        if (plotPoints == null) {
            plotPoints = new ArrayList<>();
        }
        plotPoints.add(latLng);
    }

    private void clearPlotPoints() {
        if (plotPoints != null) {
            plotPoints.clear();
        }
    }

    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            // Returning false leaves submit handling to the SearchView; filtering happens only on
            // text changes.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Filters when river info exists, or when the query is empty (an empty query is passed
            // on even if the array is null). A non-empty query with no data only shows a message.
            if (riverInfoArray != null || s.equals("")) {
                mPresenter.filterRivers(riverInfoArray, s);
            } else {
                showMessage("当前无河流信息！");
            }
            return false;
        }
    };

    private void closeSearchView() {
        if (searchText.isShown()) {
            // Clearing the text passes an empty query to onQueryTextChange, which resets the
            // filtered list.
            searchText.setText("");
            // onCloseClicked is not public, so it is invoked via reflection
            try {
                Method method = searchView.getClass().getDeclaredMethod("onCloseClicked");
                method.setAccessible(true);
                method.invoke(searchView);
                searchView.setFocusable(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // deactivate posts the stop-location message before the bus registration is removed.
        deactivate();
        if (MsgEvent.isRegistered(this)) {
            MsgEvent.unregister(this);
        }
        // Each dialog this activity may have created is dismissed through superDismiss before the
        // base class tears down.
        if (waitDialog != null) {
            waitDialog.superDismiss();
        }
        if (downloadDialog != null) {
            downloadDialog.superDismiss();
        }
        if (progressDialog != null) {
            progressDialog.superDismiss();
        }
        super.onDestroy();
    }

}
