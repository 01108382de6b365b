package net.synero.baselibrary.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.synero.baselibrary.base.mvpbase.presenter.BasePresenter;
import net.synero.baselibrary.service.SoundService;
import net.synero.waterstandardization.AppTest;
import net.synero.ws_baselibrary.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** BaseActivity: the sound request reaching a service that starts after it, and the base dialogs' buttons. */
public class BaseActivityTest extends AppTest {

    /** The smallest screen on BaseActivity. */
    public static class Screen extends BaseActivity<BasePresenter> {
        @Override
        public void initComponent() {
            setContentView(new FrameLayout(this));
        }

        @Override
        public void initData() {
        }

        @Override
        public void onAfterInit(Bundle savedInstanceState) {
        }
    }

    private static Screen screen() {
        return Robolectric.buildActivity(Screen.class).setup().get();
    }

    @Test
    public void soundRequestPostedBeforeTheServiceRegistersIsPlayed() {
        EventBus.getDefault().removeAllStickyEvents();
        final List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // what the device reads from the raw file: a playable 1 s sound
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app().getPackageName()
                + "/" + R.raw.choice_proj), new ShadowMediaPlayer.MediaInfo(1000, 0));

        screen().startSoundService(R.raw.choice_proj);
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(SoundService.class.getName(), started.getComponent().getClassName());
        ServiceController<SoundService> service = Robolectric.buildService(SoundService.class, started)
                .create().startCommand(0, 1);

        until(() -> !players.isEmpty() && players.get(0).isPlaying());
        assertEquals(R.raw.choice_proj, shadowOf(players.get(0)).getSourceResId());
        service.destroy();
    }

    @Test
    public void messageDialogButtonDismisses() {
        Screen screen = screen();
        screen.showMsgDialog("上报成功");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(find(dialog, "上报成功"));
        assertNotNull(find(dialog, "提示"));
        find(dialog, "确定").performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void gpsAndPermissionDialogsLeadToTheirSettings() {
        Screen screen = screen();
        assertTrue(screen.openGps("请打开GPS"));
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        assertFalse(screen.openGps("请打开GPS"));
        Dialog gps = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(gps).isCancelable());
        assertNotNull(find(gps, "取消"));
        find(gps, "确定").performClick();
        assertFalse(gps.isShowing());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());

        screen.showPermDialog("请允许使用相机");
        Dialog perm = ShadowDialog.getLatestDialog();
        find(perm, "确定").performClick();
        assertFalse(perm.isShowing());
        Intent settings = shadowOf(app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", app().getPackageName(), null), settings.getData());
    }

    /** The shown text view of the dialog with exactly this text, or null. */
    public static TextView find(Dialog dialog, String text) {
        return find(dialog.getWindow().getDecorView(), text);
    }

    private static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
