/*
 * Tests the main screen that LoginTest.logIn leads to. It checks which modules the menu grid
 * lists, that a menu click opens the module's activity with its config extras, that a served
 * update leads to an install intent, that a changed stored VERSION forces a logout, and that a
 * double back press exits. menuNames reads the grid through its adapter rather than its laid-out
 * children, and clickMenu uses those names to turn a label into a position. Server replies come
 * from StandInServer, and a test can change its update data before logging in.
 */
package net.synero.waterstandardization;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import net.synero.baselibrary.util.SPUtils;
import net.synero.login.LoginActivity;
import net.synero.waterpatrol.list.WaterPartrolListActivity;
import net.synero.waterstandardization.main.MainActivity;
import net.synero.waterstandardization.signin.SigninActivity;
import net.synero.waterstandardization.start.StartActivity;
import net.synero.web.WebActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen after login: its menu, the start-up update and version checks, leaving with back. */
public class MainScreenTest extends AppTest {

    /**
     * Every cell is built fresh with getView(i, null, menu) and no recycled view, so labels are
     * read in adapter order even for cells that are not on screen, blank cells included.
     */
    private static List<String> menuNames(MainActivity main) {
        GridView menu = (GridView) main.findViewById(R.id.gdvMenu);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            names.add(((TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.tvName)).getText().toString());
        }
        return names;
    }

    private static void clickMenu(MainActivity main, String name) {
        GridView menu = (GridView) main.findViewById(R.id.gdvMenu);
        // The label must be in the menu, because the position comes straight from indexOf. The
        // same i is then passed as both position and id.
        int i = menuNames(main).indexOf(name);
        // performItemClick fires the grid's item listener with a freshly built cell, as a tap on
        // that position would, without needing the cell to be laid out.
        menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
    }

    /**
     * Any screen using the shared top bar can be read this way, so the opened module's own title
     * can be compared with its menu label.
     */
    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.topTitle)).getText().toString();
    }

    @Test
    public void menuShowsOnlyTheUsersModules() {
        MainActivity main = LoginTest.logIn("xcy", "xcy123", false);

        // Four module labels come first, then two empty cells, in adapter order. Any change in how
        // the menu is filled or padded breaks this equality.
        assertEquals(Arrays.asList("通知公告", "巡查签退", "签到", "系统设置", "", ""), menuNames(main));
    }

    @Test
    public void menuOpensModulesByRouteAndByClass() throws Exception {
        MainActivity main = LoginTest.logIn("xcy", "xcy123", false);

        clickMenu(main, "巡查签退");
        // The patrol module gets its served menu item as a MODULECONFIG JSON string, APPCODE
        // repeated as a plain extra, and USER_INFO holding the logged-in user's id, 1002 for this
        // account.
        WaterPartrolListActivity patrol = open(WaterPartrolListActivity.class);
        Intent routed = patrol.getIntent();
        assertEquals("xc", new JSONObject(routed.getStringExtra("MODULECONFIG")).getString("APPCODE"));
        assertEquals("xc", routed.getStringExtra("APPCODE"));
        assertEquals("1002", new JSONObject(routed.getStringExtra("USER_INFO")).getString("user_id"));
        assertEquals("巡查签退", title(patrol));

        clickMenu(main, "签到");
        SigninActivity signin = open(SigninActivity.class);
        assertEquals("qd", new JSONObject(signin.getIntent().getStringExtra("MODULECONFIG")).getString("APPCODE"));
        assertEquals("签到", title(signin));

        // The notice item opens a web screen. Its loaded URL must end with the logged-in user's id
        // as the user_id query parameter.
        clickMenu(main, "通知公告");
        WebActivity notice = open(WebActivity.class);
        assertEquals("http://update.example:47089/page/tzgg?user_id=1002", shadowOf(notice.getWebView()).getLastLoadedUrl());
        assertEquals("通知公告", title(notice));
    }

    @Test
    public void updateCheckOffersNewerVersionAndInstallsIt() {
        // The update data is set before logIn, so the check made once the user is in already gets
        // version 2 and this message.
        StandInServer.setUpdate(2, false, "修复了巡查上报的问题", "");
        LoginTest.logIn("admin", "admin123", false);

        // The expected prompt is the served message followed by the update_is_start string, so the
        // wait below matches only the dialog built from this update.
        String prompt = "修复了巡查上报的问题" + app().getString(R.string.update_is_start);
        // The dialog appears only after the check's reply, so the test waits until the latest
        // dialog is both showing and holds the prompt text.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(prompt));
        Dialog update = ShadowDialog.getLatestDialog();
        View root = update.getWindow().getDecorView();
        click(root, app().getString(R.string.common_ok));

        // The OK answer must start a VIEW intent typed as an Android package archive, whose data's
        // last path segment is the app's APK file name.
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("waterstandardization.apk", install.getData().getLastPathSegment());
    }

    /** Clicks the shown TextView with this text. */
    private static void click(View root, String text) {
        // contentEquals compares characters, so styled text with the same letters still matches.
        // Hidden views are passed over. The walk does not stop at a match, so every shown TextView
        // with this text gets clicked.
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                click(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    @Test
    public void versionChangeForcesLogoutAndNextLoginReloadsConfig() {
        LoginTest.logIn("xcy", "xcy123", true);
        // The stored VERSION is set to differ from 1.0, the value a fresh login stores (checked at
        // the end), so the next start sees a version change.
        put("VERSION", "0.9");

        // setup drives StartActivity through create, start and resume. The two open calls then
        // take the MainActivity it starts, and after that the LoginActivity the forced logout
        // leads to.
        Robolectric.buildActivity(StartActivity.class).setup();
        open(MainActivity.class);
        LoginActivity login = open(LoginActivity.class);
        // Each default is the opposite of the expected value, so a key that is missing fails the
        // check instead of passing by accident.
        assertEquals(false, SPUtils.get(app(), "AUTOLOGIN", true));
        assertEquals(true, SPUtils.get(app(), "ISQUIT", false));
        assertEquals("", SPUtils.get(app(), "USERID", "x"));

        // Logging in again through the login screen must clear ISQUIT and store the current
        // version and the user id.
        LoginTest.submitLogin(login, "xcy", "xcy123");
        open(MainActivity.class);
        assertEquals(false, SPUtils.get(app(), "ISQUIT", true));
        assertEquals("1.0", SPUtils.get(app(), "VERSION", ""));
        assertEquals("1002", SPUtils.get(app(), "USERID", ""));
    }

    @Test
    public void backTwiceWithinThreeSecondsLeaves() {
        MainActivity main = LoginTest.logIn("admin", "admin123", false);

        // The first back press only shows the toast and leaves the screen running.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(app().getString(R.string.common_press_again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // The second press follows at once, well inside the three-second window, so this time the
        // screen finishes.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
