/*
 * Keeps an app-wide clock as a base time in seconds plus the seconds elapsed on the boot clock
 * since the service started. The result therefore does not follow later changes to the device wall
 * clock. Other code sets baseTime; each start command or MSG_TIMESERVICE_RESTART re-anchors the
 * elapsed count.
 */
package net.synero.baselibrary.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import java.util.Date;

import net.synero.baselibrary.common.MsgEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 时间服务，统一全局的时间
 */
public class TimeService extends Service {
    /**
     * Counted in seconds, not milliseconds: getCurrentTime multiplies the sum by 1000.
     */
    public static long baseTime = 0; //相对起始时间
    public static long startElapsedSeconds = 0; //程序启动时的秒数

    /**
     * 获取相对精准的当前时间，精确到秒
     *
     * @return
     */
    public static Date getCurrentTime() {
        long nowUpTime = SystemClock.elapsedRealtime() / 1000;
        // Example: baseTime 1000000, a start at 50 s and 80 s of uptime now give 1000030 s, which
        // is returned as Date(1000030000).
        long currentDateTime = baseTime + (nowUpTime - startElapsedSeconds);
        return new Date(currentDateTime * 1000);
    }

    @Override
    public void onCreate() {
        MsgEvent.register(this);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startElapsedSeconds = SystemClock.elapsedRealtime() / 1000; //取开机时间值
        // START_STICKY asks the system to recreate the service after it is killed, and the new
        // start command re-anchors startElapsedSeconds.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // 消息接收
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventMainThread(MsgEvent e) {

        String tag = e.getTag();
        if (tag.equals("MSG_TIMESERVICE_STOP")) {
            stopSelf();
        } else if (tag.equals("MSG_TIMESERVICE_RESTART")) {
            startElapsedSeconds = SystemClock.elapsedRealtime() / 1000; //取开机时间值
        }
    }


    @Override
    public void onDestroy() {
        MsgEvent.unregister(this);
        super.onDestroy();
    }
}
