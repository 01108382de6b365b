package net.synero.waterstandardization;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;

import net.synero.baselibrary.base.BaseActivity;
import net.synero.baselibrary.common.MsgEvent;
import net.synero.baselibrary.service.SoundService;
import net.synero.baselibrary.util.SPUtils;
import net.synero.login.LoginActivity;
import net.synero.waterstandardization.main.MainActivity;
import net.synero.waterstandardization.setting.SettingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** System settings, opened from the main menu item "xtsz": the sound switch and logging out. */
public class SettingTest extends AppTest {

    /**
     * Fills the login form with the admin account, ticks the privacy checkbox and presses login.
     * It returns the same screen so the caller can chain on it.
     */
    private static LoginActivity typeLogin(LoginActivity login) {
        ((TextInputLayout) login.findViewById(R.id.nameWrapper)).getEditText().setText("admin");
        ((TextInputLayout) login.findViewById(R.id.pwdWrapper)).getEditText().setText("admin123");
        ((CheckBox) login.findViewById(R.id.cbAgreePrivacy)).setChecked(true);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** Logs in as admin from the main screen's redirect and clicks the menu item whose code is xtsz. */
    private static SettingActivity openSetting() {
        // No login is stored yet, so the main screen starts LoginActivity, and open then picks
        // that up as the next screen.
        Robolectric.buildActivity(MainActivity.class).setup();
        LoginActivity login = open(LoginActivity.class);
        Dialog codeDialog = ShadowDialog.getLatestDialog();
        ((TextInputLayout) codeDialog.findViewById(R.id.appCodeWrapper)).getEditText().setText("synero");
        codeDialog.findViewById(R.id.btnOk).performClick();
        // The code dialog's OK stores APPCODE only after its own work has run, so the login waits
        // until the stored value reads synero.
        until(() -> "synero".equals(SPUtils.get(app(), "APPCODE", "")));
        typeLogin(login);
        GridView menu = (GridView) open(MainActivity.class).findViewById(R.id.gdvMenu);
        ListAdapter adapter = menu.getAdapter();
        // Every grid entry is a JSONObject from the served menu. Each entry whose APPCODE is xtsz
        // gets clicked, passing its own position as both position and id.
        for (int i = 0; i < adapter.getCount(); i++) {
            if ("xtsz".equals(((JSONObject) adapter.getItem(i)).optString("APPCODE"))) {
                menu.performItemClick(adapter.getView(i, null, menu), i, i);
            }
        }
        SettingActivity setting = open(SettingActivity.class);
        // The title text confirms that the grid click opened the settings module and not some
        // other screen.
        assertEquals("系统设置", ((TextView) setting.findViewById(R.id.topTitle)).getText().toString());
        return setting;
    }

    /**
     * startSoundService is reached by reflection with setAccessible, because the test cannot call
     * it directly. It is given R.raw.no_inspect as the sound resource.
     */
    private static void startSound(BaseActivity<?> activity) throws Exception {
        Method start = BaseActivity.class.getDeclaredMethod("startSoundService", int.class);
        start.setAccessible(true);
        start.invoke(activity, R.raw.no_inspect);
    }

    @Test
    public void soundSwitchOffSilencesNextSound() throws Exception {
        // Collects every MediaPlayer the shadow creates. The list is synchronized because players
        // are added by the create listener while the until conditions read it.
        final List<MediaPlayer> players = Collections.synchronizedList(new ArrayList<MediaPlayer>());
        // Every data source reports a 1000 ms duration and no preparation delay, so the first
        // player can prepare and start playing at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        SettingActivity setting = openSetting();

        startSound(setting);
        // The starter only records a started-service intent. The test builds SoundService from
        // that intent and runs create and onStartCommand (flags 0, start id 1) itself.
        Intent started = shadowOf(app()).getNextStartedService();
        ServiceController<SoundService> sound = Robolectric.buildService(SoundService.class, started).create().startCommand(0, 1);
        try {
            // The first start must produce exactly one player, and that player must be playing.
            until(() -> players.size() == 1 && players.get(0).isPlaying());

            setting.findViewById(R.id.swSound).performClick();
            // The switch click stores SOUNDOPEN as false. The default of true passed here would
            // only come back if the key were missing.
            assertEquals(false, SPUtils.get(app(), "SOUNDOPEN", true));
            startSound(setting);
            // Events reach the service in order: once this stop has released the first player,
            // the silenced start has been handled.
            MsgEvent.postSticky(new MsgEvent("MSG_STOP_SOUND"));
            until(() -> shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.END);
            // One player in all means the start made after switching sound off created none.
            assertEquals(1, players.size());
        } finally {
            // The service is destroyed in finally, so it is torn down even when an assertion above
            // fails.
            sound.destroy();
        }
    }

    @Test
    public void logoutLeadsToLoginAndNextLoginReloadsConfig() throws Exception {
        SettingActivity setting = openSetting();
        JsonObject ext = StandInServer.data().getAsJsonObject("apps").getAsJsonObject("synero")
                .getAsJsonObject("config").getAsJsonObject("APPEXT");
        ext.addProperty("LOGIN_TITLE", "水务巡查二期");

        setting.findViewById(R.id.btnLogout).performClick();
        // Logout stores ISQUIT as true and empties USERID.
        assertEquals(true, SPUtils.get(app(), "ISQUIT", false));
        assertEquals("", SPUtils.get(app(), "USERID", ""));
        LoginActivity login = open(LoginActivity.class);
        // The login screen must be started with FLAG_ACTIVITY_CLEAR_TASK, so the screens behind it
        // are dropped.
        assertTrue((login.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        typeLogin(login);
        open(MainActivity.class);
        // APPCONFIG is kept as a JSON string. Finding the new title in it shows the config was
        // fetched again at this login, not reused from the first one.
        JSONObject config = new JSONObject((String) SPUtils.get(app(), "APPCONFIG", ""));
        assertEquals("水务巡查二期", config.getJSONObject("APPEXT").getString("LOGIN_TITLE"));
        assertEquals(false, SPUtils.get(app(), "ISQUIT", true));
        // A fresh login sets ISQUIT back to false and stores admin's user id, 1001.
        assertEquals("1001", SPUtils.get(app(), "USERID", ""));
    }
}
