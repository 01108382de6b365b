/*
 * Plays one bundled sound at a time on request from the MsgEvent bus. MSG_START_SOUND releases any
 * current player and starts the resource named by SOUNDRES, but only if the SOUNDOPEN setting
 * allows it. MSG_STOP_SOUND and onDestroy release the player.
 */
package net.synero.baselibrary.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.annotation.Nullable;

import net.synero.baselibrary.common.MsgEvent;
import net.synero.baselibrary.util.SPUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 声音服务类，用于播放本地声音
 */
public class SoundService extends Service {

    private MediaPlayer mediaPlayer = null;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!MsgEvent.isRegistered(this))
            MsgEvent.register(this);
        return super.onStartCommand(intent, flags, startId);
    }

    // 消息接收
    @Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = true)
    public void onEventMainThread(MsgEvent e) {
        // With sticky = true, the last sticky MsgEvent is delivered at registration; any tag other
        // than the two below is ignored. The handler runs on a background thread whatever its name
        // says.
        if (e.getTag().equals("MSG_STOP_SOUND")) {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } else if (e.getTag().equals("MSG_START_SOUND")) {
            int resId = Integer.parseInt(e.getOrDefault("SOUNDRES", -1).toString());
            // A missing SOUNDRES falls back to -1 and returns here without touching a sound that
            // is already playing.
            if (resId == -1) return;    //未传入声音资源则不播放
            // SPUtils.get is given true as the default for SOUNDOPEN. When the value is false the
            // request is ignored, and any sound already playing keeps going.
            boolean isSoundOpen = (Boolean) SPUtils.get(this, "SOUNDOPEN", true);    //判断声音是否开启
            if (isSoundOpen) {
                //先停止并释放正在播放的声音，只播放最后一次的消息
                if (mediaPlayer != null) {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                }
                mediaPlayer = MediaPlayer.create(this, resId);
                mediaPlayer.start();
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MsgEvent.unregister(this);
        // Uses the same release steps as MSG_STOP_SOUND, so a playing sound ends with the service.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
