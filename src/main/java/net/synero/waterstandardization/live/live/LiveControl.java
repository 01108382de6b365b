package net.synero.waterstandardization.live.live;

import android.view.SurfaceView;

import com.dalsabex.mcrsdk.StreamPlayer;

/**
 * Drives one live stream: it opens the stream URL with the device login, plays it on a SurfaceView
 * and stops it again, reporting each step through LiveCallBack. Calls may come from any thread, and
 * so may the callbacks.
 */
public class LiveControl {
    /** No stream open; startLive may run. */
    public static final int LIVE_INIT = 0;
    /** Stream open, nothing shown yet. */
    public static final int LIVE_STREAM = 1;
    /** Stream shown on the surface. */
    public static final int LIVE_PLAY = 2;

    /** Stream opened. */
    public static final int MSG_RTSP_SUCCESS = 10000;
    /** The stream was opened but the player could not show it. */
    public static final int MSG_START_OPEN_FAILED = 10001;
    /** The stream is shown. */
    public static final int MSG_PLAY_DISPLAY_SUCCESS = 10002;
    /** Stream stopped. */
    public static final int MSG_STOP_SUCCESS = 10003;
    /** The stream could not be opened. */
    public static final int MSG_RTSP_FAIL = 10006;

    private LiveCallBack liveCallBack;
    private String url;
    private String userName;
    private String password;
    private int liveState = LIVE_INIT;
    private StreamPlayer player;

    public void setLiveCallBack(LiveCallBack liveCallBack) {
        this.liveCallBack = liveCallBack;
    }

    /**
     * The stream URL and the device login used by the next startLive.
     */
    public synchronized void setLiveParams(String url, String userName, String password) {
        this.url = url;
        this.userName = userName;
        this.password = password;
    }

    public synchronized int getLiveState() {
        return liveState;
    }

    /**
     * Opens the stream and shows it on the surface. Does nothing unless the state is LIVE_INIT.
     */
    public synchronized void startLive(SurfaceView surfaceView) {
        if (liveState != LIVE_INIT) {
            return;
        }
        player = new StreamPlayer();
        if (!player.open(url, userName, password)) {
            player = null;
            sendMessage(MSG_RTSP_FAIL);
            return;
        }
        liveState = LIVE_STREAM;
        sendMessage(MSG_RTSP_SUCCESS);

        if (!player.play(surfaceView.getHolder())) {
            sendMessage(MSG_START_OPEN_FAILED);
            return;
        }
        liveState = LIVE_PLAY;
        sendMessage(MSG_PLAY_DISPLAY_SUCCESS);
    }

    /**
     * Closes an open stream and returns to LIVE_INIT; without an open stream nothing happens.
     */
    public synchronized void stop() {
        if (liveState == LIVE_INIT) {
            return;
        }
        player.close();
        player = null;
        liveState = LIVE_INIT;
        sendMessage(MSG_STOP_SUCCESS);
    }

    /**
     * Recording cannot be started from the live view, so there is never a recording to stop.
     */
    public void stopRecord() {
    }

    private void sendMessage(int what) {
        if (liveCallBack != null) {
            liveCallBack.onMessageCallback(what);
        }
    }
}
