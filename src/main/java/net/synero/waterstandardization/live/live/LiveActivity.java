/*
 * Shows a live stream for the camera stored in TempData. initData builds the views and then calls
 * init, which fetches device credentials on a worker thread and posts code 100 to the main-thread
 * handler. The handler calls startBtnOnClick, which resolves the play URL on another thread and
 * starts LiveControl on the SurfaceView. LiveControl reports progress through onMessageCallback,
 * which reposts each code to the same handler, so toasts and progress-bar changes run on the main
 * thread. Destroying the surface stops any recording and then the stream.
 */
package net.synero.waterstandardization.live.live;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.hikvision.vmsnetsdk.CameraInfo;
import com.hikvision.vmsnetsdk.DeviceInfo;
import com.hikvision.vmsnetsdk.RealPlayURL;
import com.hikvision.vmsnetsdk.VMSNetSDK;

import net.synero.baselibrary.base.BaseActivity;
import net.synero.waterstandardization.R;
import net.synero.waterstandardization.live.config.TempData;

public class LiveActivity extends BaseActivity implements SurfaceHolder.Callback, LiveCallBack {
    private static final String TAG = "LiveActivity";
    private LiveControl mLiveControl;
    private SurfaceView mSurfaceView;
    private ProgressBar mProgressBar;
    private boolean mIsRecord;
    private long mStreamRate = 0;
    private CameraInfo cameraInfo;
    private String mDeviceID = "";
    private RelativeLayout cloudCtrlArea;
    private VMSNetSDK mVmsNetSDK = null;
    private DeviceInfo deviceInfo = null;
    private RealPlayURL mRealPlayURL;

    private String mPassword;
    private String mName;

    @Override
    public void initComponent() {
        setContentView(R.layout.live);
    }

    @Override
    public void initData() {
        // initUI runs first so that mSurfaceView and mProgressBar are set before the chain started
        // by init reaches startBtnOnClick.
        initUI();
        init();
    }

    private void init() {
        mRealPlayURL = new RealPlayURL();
        mLiveControl = new LiveControl();
        mLiveControl.setLiveCallBack(this);
        cameraInfo = TempData.getInstance().getCameraInfo();
        // cameraInfo is dereferenced here, so TempData must hold a camera before this activity
        // opens; a null camera throws at this line.
        setTitle(cameraInfo.name);
        mDeviceID = cameraInfo.deviceID;
        mVmsNetSDK = VMSNetSDK.getInstance();
        deviceInfo = new DeviceInfo();
        // Without an SDK instance nothing is fetched or played; the title is already set and the
        // progress bar stays hidden.
        if (mVmsNetSDK == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The SDK call fills deviceInfo in place and returns whether it succeeded; on
                // failure, fixed fallback credentials are used instead.
                boolean ret = mVmsNetSDK.getDeviceInfo(TempData.getInstance().getServerAddr(), TempData.getInstance().getServInfo().sessionID, mDeviceID, deviceInfo);
                if (ret && deviceInfo != null) {
                    mName = deviceInfo.userName;
                    mPassword = deviceInfo.password;
                } else {
                    mName = "admin";
                    mPassword = "12345";
                }

                // Code 100 in arg1 tells MyHandler that the credentials are ready, so
                // startBtnOnClick then runs on the main thread and starts its own worker thread.
                Message msg = Message.obtain();
                msg.arg1 = 100;
                mMessageHandler.sendMessage(msg);
            }
        }).start();
    }

    private void initUI() {

        mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        mSurfaceView.getHolder().addCallback(this);
        mProgressBar = (ProgressBar) findViewById(R.id.liveProgressBar);
        mProgressBar.setVisibility(ProgressBar.INVISIBLE);

    }


    private void startBtnOnClick() {
        mProgressBar.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Java evaluates arguments left to right, so getPlayUrl(0) runs first and
                // refreshes mName and mPassword before they are read for setLiveParams. Stream
                // type 0 selects url1.
                mLiveControl.setLiveParams(getPlayUrl(0), mName, mPassword);

                // A playing stream is stopped first, so that the following check for LIVE_INIT can
                // start a fresh stream.
                if (LiveControl.LIVE_PLAY == mLiveControl.getLiveState()) {
                    mLiveControl.stop();
                }
                // Only a player in the LIVE_INIT state is started; any other state leaves it as it
                // is.
                if (mLiveControl.getLiveState() == LiveControl.LIVE_INIT) {
                    mLiveControl.startLive(mSurfaceView);
                }
            }
        }.start();
    }

    /**
     * Stream type 2 reads url2 of the play URL; any other type reads url1.
     */
    private String getPlayUrl(int streamType) {
        // The server address and session ID are read before the camera check, so TempData must
        // already hold a ServInfo even when this method returns an empty string.
        String serverAddr = TempData.getInstance().getServerAddr();
        String sessionId = TempData.getInstance().getServInfo().sessionID;
        if (cameraInfo == null) {
            return "";
        }
        String url;
        if (streamType == 2) {
            // getRealPlayURL fills the shared mRealPlayURL object in place with the URLs for the
            // requested stream type.
            VMSNetSDK.getInstance().getRealPlayURL(serverAddr, sessionId, cameraInfo.cameraID, streamType, mRealPlayURL);

            if (null == mRealPlayURL) {
                return "";
            }

            url = mRealPlayURL.url2;
        } else {
            VMSNetSDK.getInstance().getRealPlayURL(serverAddr, sessionId, cameraInfo.cameraID, streamType, mRealPlayURL);
            if (null == mRealPlayURL) {
                return "";
            }
            url = mRealPlayURL.url1;
        }

        // Credentials are fetched again here into a fresh DeviceInfo, so each play replaces the
        // values set by init. A null or empty name or password from the SDK falls back to the
        // fixed defaults below.
        DeviceInfo deviceInfo = new DeviceInfo();
        boolean ret = VMSNetSDK.getInstance().getDeviceInfo(serverAddr, sessionId, cameraInfo.deviceID, deviceInfo);
        Log.i(TAG, "ret is : " + ret);
        if (ret && deviceInfo != null) {
            mName = deviceInfo.userName;
            mPassword = deviceInfo.password;
        } else {
            mName = "admin";
            mPassword = "12345";
        }

        if (null == mName || "".equals(mName)) {
            mName = "admin";
        }

        if (null == mPassword || "".equals(mPassword)) {
            mPassword = "12345";
        }

        return url;

    }

    private void stopBtnOnClick() {
        if (null != mLiveControl) {
            mLiveControl.stop();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Recording is stopped before the stream, and mIsRecord is cleared so that a later surface
        // loss does not stop it twice.
        if (null != mLiveControl) {

            if (mIsRecord) {
                mLiveControl.stopRecord();
                mIsRecord = false;
            }
            mLiveControl.stop();
        }

    }

    /**
     * The handler is created with the activity on the main thread, so it binds to the main looper
     * and every message it handles runs there.
     */
    private Handler mMessageHandler = new MyHandler();

    @Override
    public void onMessageCallback(int what) {
        // Posting the code through the handler moves toast and view work onto the main thread,
        // whatever thread LiveControl calls from.
        sendMessageCase(what);
    }

    public long getStreamRate() {
        return mStreamRate;
    }

    @SuppressLint("HandlerLeak")
    private final class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Codes travel in arg1, not in what. 100 is this activity's own start signal; the rest
            // come from LiveControl or are literal codes that only raise a toast. Failure codes
            // hide the progress bar, and an RTSP failure also stops the player. Codes not listed
            // here are ignored.
            switch (msg.arg1) {
                case 100:
                    startBtnOnClick();
                    break;
                case LiveControl.MSG_RTSP_SUCCESS:
                    showToast("启动取流成功");
                    break;
                case LiveControl.MSG_PLAY_DISPLAY_SUCCESS:
                    showToast("播放成功");
                    if (mProgressBar != null) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                    break;
                case LiveControl.MSG_STOP_SUCCESS:
                    showToast("停止成功");
                    break;
                case LiveControl.MSG_START_OPEN_FAILED:
                    showToast("开启播放库失败");
                    if (mProgressBar != null) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                    break;
                case 10009:
                    showToast("SD卡空间不足");
                    break;
                case 10008:
                    showToast("SD卡不可用");
                    break;
                case 10007:
                    showToast("获取OSD时间失败");
                    break;
                case 10010:
                    showToast("非播放状态不能抓拍");
                    break;
                case LiveControl.MSG_RTSP_FAIL:
                    showToast("RTSP链接失败");
                    if (mProgressBar != null) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                    if (mLiveControl != null) {
                        mLiveControl.stop();
                    }
                    break;
            }
        }
    }

    /**
     * 发送消息
     */
    private void sendMessageCase(int what) {
        if (null != mMessageHandler) {
            Message msg = Message.obtain();
            msg.arg1 = what;
            mMessageHandler.sendMessage(msg);
        }
    }

    @Override
    public void onAfterInit(Bundle savedInstanceSate) {
    }

}
