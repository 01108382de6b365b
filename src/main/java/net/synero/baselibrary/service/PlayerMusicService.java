/*
 * Service that only stays running. It refuses binding by returning null from onBind, and its
 * START_STICKY result asks the system to recreate it after it is killed while started.
 */
package net.synero.baselibrary.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

/**
 * 后台保活服务，与后台定位一起启动和停止
 */
public class PlayerMusicService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
