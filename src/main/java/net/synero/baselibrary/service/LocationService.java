/*
 * Runs continuous AMap location updates as a started Android service and sends accepted fixes over
 * the MsgEvent bus. onStartCommand registers for bus messages and builds the client once. Later
 * messages can stop the service or switch background mode, which shows a notification and starts
 * PlayerMusicService alongside. onLocationChanged drops fixes that are too coarse or cell-based.
 * It stores the rest in the static lastLocation and posts them as sticky events, and on errors it
 * posts a sticky failure event. onDestroy tears the client down and stops PlayerMusicService.
 */
package net.synero.baselibrary.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import net.synero.baselibrary.common.MsgEvent;
import net.synero.ws_baselibrary.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 定位服务
 */
public class LocationService extends Service implements AMapLocationListener {
    private AMapLocationClientOption locationOption;
    private AMapLocationClient locationClient = null;
    /**
     * Holds the most recent fix that passed the accuracy filters, so other code can read it
     * without the bus; onDestroy does not clear it.
     */
    public static AMapLocation lastLocation = null;
    Intent musicIntent;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The isRegistered check is needed because onStartCommand runs for every startService
        // call, and EventBus rejects registering the same subscriber twice.
        if (!MsgEvent.isRegistered(this))
            MsgEvent.register(this);
        // Only the first start creates the client; later starts hit the null check in
        // startLocation and keep the running client with its original mode.
        startLocation(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        return super.onStartCommand(intent, flags, startId);
    }

    // 消息接收
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MsgEvent e) {

        String tag = e.getTag();
        // The three tags are tested independently and each matches at most one branch. The handler
        // runs on the main thread and is not sticky, so it misses messages posted before
        // registration.
        if (tag.equals("MSG_STOP_LOCATION")) {
            stopSelf();
        }
        if (tag.equals("MSG_ENABLEBACKGROUNDLOCATION")) {
            startBackgroundLocation();
        }
        if (tag.equals("MSG_DISABLEBACKGROUNDLOCATION")) {
            stopBackgroundLocation();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering first keeps late bus messages from reaching startBackgroundLocation while
        // stopLocation is nulling the client.
        MsgEvent.unregister(this);
        stopLocation();
        // The companion service of background mode ends with this one.
        stopService(new Intent(this, PlayerMusicService.class));
        super.onDestroy();
    }

    private void startLocation(AMapLocationClientOption.AMapLocationMode mode) {
        if (locationClient == null) {
            // The client and its options are built only here, so these settings hold until
            // stopLocation nulls the client and a later start rebuilds it.
            locationClient = new AMapLocationClient(this);
            locationOption = new AMapLocationClientOption();
            // 设置定位监听
            locationClient.setLocationListener(this);
            // 设置定位模式
            locationOption.setLocationMode(mode);
            // 设置是否需要显示地址信息
            locationOption.setNeedAddress(true);
            // 设置是否优先返回GPS定位结果
            locationOption.setGpsFirst(true);
            // 设置网络请求超时时间
            locationOption.setHttpTimeOut(15000);
            // 设置定位间隔,单位毫秒
            locationOption.setInterval(2000);
            // 设置是否开启传感器
            locationOption.setSensorEnable(true);
            // 设置是否开启缓存
            locationOption.setLocationCacheEnable(false);
            // 设置是否只定位一次
            locationOption.setOnceLocation(false);
            // 设置是否返回最近3s内精度最高的一次定位结果
            locationOption.setOnceLocationLatest(false);
            // 设置是否强制刷新WIFI
            locationOption.setWifiScan(true);
            // 给定位客户端对象设置定位参数
            locationClient.setLocationOption(locationOption);
            // 启动定位
            locationClient.startLocation();
        }
    }

    /**
     * 创建后台定位时显示的通知，按系统版本使用新旧两种方式生成
     */
    @SuppressLint("NewApi")
    private Notification createNotification() {
        Notification.Builder builder = new Notification.Builder(
                getApplicationContext());
        builder.setSmallIcon(R.mipmap.logo).setContentTitle("水利标准化")
                .setContentText("正在后台运行")
                .setWhen(System.currentTimeMillis());
        // Builder.build is available from JELLY_BEAN on; older releases only offer
        // getNotification, and the NewApi lint check is suppressed for this split.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return builder.build();
        } else {
            return builder.getNotification();
        }
    }

    public void startBackgroundLocation() {
        // Hands the notification to the AMap client for background running, then starts
        // PlayerMusicService as a companion. If that service is already running, startService only
        // delivers another start command.
        locationClient.enableBackgroundLocation(2001, createNotification());
        if (musicIntent == null) {
            musicIntent = new Intent(this, PlayerMusicService.class);
        }
        startService(musicIntent);
    }

    /**
     * Also stops PlayerMusicService, whether or not this instance started it.
     */
    public void stopBackgroundLocation() {
        locationClient.disableBackgroundLocation(true);
        stopService(new Intent(this, PlayerMusicService.class));
    }

    private void stopLocation() {
        // 停止定位
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            // Nulling the client after onDestroy lets a later startLocation build a new one and
            // turns a second stopLocation call into a no-op.
            locationClient = null;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;

    }

    /**
     * 定位回调函数
     *
     * @param aMapLocation
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // A zero error code with latitude exactly 0 is also treated as a failure and goes to
            // the else branch.
            if (aMapLocation.getErrorCode() == 0 && aMapLocation.getLatitude() != 0) {
                //过滤掉误差大的定位点
                if (aMapLocation.getAccuracy() > 120.0f) {
                    return;
                }
                //定位类型为GPS时，过滤掉误差大的定位点
                if (aMapLocation.getLocationType() == AMapLocation.LOCATION_TYPE_GPS) {
                    // GPS fixes face a second, tighter limit: a GPS fix with accuracy 45 passes
                    // the 120 check above but is dropped here.
                    if (aMapLocation.getAccuracy() > 30.0f) {
                        return;
                    }
                }
                //定位类型为6的定位点，丢掉不处理
                if (aMapLocation.getLocationType() == AMapLocation.LOCATION_TYPE_CELL) {
                    return;
                }
                // Only fixes that passed every filter update lastLocation and reach the bus. The
                // sticky post keeps the latest one available to subscribers that register later.
                lastLocation = aMapLocation;
                MsgEvent e = new MsgEvent("MSG_ONLOCCHANGED");
                e.put("AMAPLOCATION", aMapLocation);
                MsgEvent.postSticky(e);
            } else {
                // Failure is posted sticky as well, carrying only the tag; the error code and
                // message go to the log.
                MsgEvent.postSticky(new MsgEvent("MSG_ONLOCFAILED"));
                Log.e("AmapError", "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }
    }
}
