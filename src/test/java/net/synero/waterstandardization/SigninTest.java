/*
 * Tests the sign-in screen under Robolectric. It is reached either through a full login and the
 * "qd" grid item, or directly by openSignin with the served module config. Helpers answer
 * PermissionActivity's location prompt, run the LocationService that the screen starts, and feed
 * it fixes: GPS fixes through the system LocationManager, or failed AMap fixes straight to the
 * service's listener. Assertions read the records posted to SigninEndpoints.SIGNS, the button's
 * text and clickability, the dialogs and the toasts. Each screen and the service is recorded in
 * fields so that @After can tear them down.
 */
package net.synero.waterstandardization;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.yanzhenjie.permission.PermissionActivity;

import net.synero.baselibrary.common.MsgEvent;
import net.synero.baselibrary.service.LocationService;
import net.synero.login.LoginActivity;
import net.synero.web.base.BaseWebActivity;
import net.synero.waterstandardization.main.MainActivity;
import net.synero.waterstandardization.signin.SigninActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import server.SigninEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in and sign-out (menu "qd"): permission, AMap fixes through LocationService, the server's records. */
public class SigninTest extends AppTest {

    /**
     * Every activity controller a test builds, in the order it was built.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private ServiceController<LocationService> location;

    @After
    public void closeScreens() {
        // Screens are torn down newest first. A screen the app has already finished and destroyed
        // is skipped.
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).get().isDestroyed()) screens.get(i).pause().stop().destroy();
        }
        // Still null when a test never got as far as running the service, as in the
        // permission-denied case.
        if (location != null) location.destroy();
    }

    @Test
    public void signInFromMainMenuAtFedPosition() {
        // Logging in as xcy stores user id 1002, which the posted record must carry.
        MainActivity main = login("xcy", "xcy123");
        GridView menu = (GridView) main.findViewById(R.id.gdvMenu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if ("qd".equals(((JSONObject) menu.getAdapter().getItem(i)).optString("APPCODE"))) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            }
        }
        SigninActivity signin = screen(SigninActivity.class);
        // Location is granted, and the rationale flag is false.
        answerPermission(true, false);
        // The screen asks for LocationService only after the permission is granted, so the service
        // is run here, after the answer.
        startLocationService();
        Button button = (Button) signin.findViewById(R.id.btnSignin);
        // The fix is fed before the click. The sign-out test shows that a click without a fix
        // sends nothing.
        feedFix();
        button.performClick();
        // The posted record appears only after the request completes, so the test waits for it.
        // sign_status 0 marks a sign-in, and the sign-out test expects 1.
        until(() -> SigninEndpoints.SIGNS.size() == 1);
        Map<String, Object> sign = SigninEndpoints.SIGNS.get(0);
        assertEquals("1002", sign.get("user_id"));
        assertEquals(0, sign.get("sign_status"));
        // AMap hands on the fix in GCJ-02, a few hundred metres from the WGS-84 one fed.
        assertEquals(30.2741, Double.parseDouble((String) sign.get("lttd")), 0.01);
        // A tolerance of 0.01 degrees, about a kilometre, takes in the coordinate shift while
        // still catching a wrong or swapped value.
        assertEquals(120.1551, Double.parseDouble((String) sign.get("lgtd")), 0.01);

        RecyclerView list = (RecyclerView) signin.findViewById(R.id.recSigned);
        // The signed list reloads after the post, so the test waits for the one new row.
        until(() -> list.getAdapter().getItemCount() == 1);
        // The counter text is built from the stored REALNAME and today's count of sign-ins.
        assertEquals("李巡查，今日已签到1次", ((TextView) signin.findViewById(R.id.tvCount)).getText().toString());
        assertEquals(signin.getString(R.string.signout), button.getText().toString());
        // Right after signing in, the button switches to sign-out but cannot be clicked yet. The
        // next test shows it clickable 40 minutes after a sign-in.
        assertFalse(button.isClickable());
        // A sign-in makes the main screen's web view run refreshFun().
        assertEquals("refreshFun()", shadowOf(main.getWebView()).getLastEvaluatedJavascript());
    }

    @Test
    public void signOutAfterHalfAnHourOnlyWithAFix() {
        // A sign-in is seeded 40 minutes back, formatted as a local ISO time without a zone, so a
        // sign-out is already allowed.
        SigninEndpoints.SIGNS.add(server.StandInServer.obj("user_id", "1002", "lgtd", "120.1551", "lttd", "30.2741", "sign_status", 0,
                "sign_tm", LocalDateTime.now().minusMinutes(40).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"))));
        SigninActivity signin = openSignin();
        answerPermission(true, false);
        Button button = (Button) signin.findViewById(R.id.btnSignin);
        until(() -> ((RecyclerView) signin.findViewById(R.id.recSigned)).getAdapter().getItemCount() == 1);
        assertEquals(signin.getString(R.string.signout), button.getText().toString());
        assertTrue(button.isClickable());

        // No fix yet: nothing is sent.
        button.performClick();
        // One second of looper time is idled so that any send would have happened. The record
        // count staying at 1 shows nothing was sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, SigninEndpoints.SIGNS.size());

        startLocationService();
        feedFix();
        button.performClick();
        until(() -> SigninEndpoints.SIGNS.size() == 2);
        // The second record is the sign-out, with sign_status 1.
        assertEquals(1, SigninEndpoints.SIGNS.get(1).get("sign_status"));
        until(() -> ((RecyclerView) signin.findViewById(R.id.recSigned)).getAdapter().getItemCount() == 2);
        // The count stays at 1 because a sign-out does not count as a sign-in.
        assertEquals("李巡查，今日已签到1次", ((TextView) signin.findViewById(R.id.tvCount)).getText().toString());
        // After signing out, the button goes back to sign-in and cannot be clicked.
        assertEquals(signin.getString(R.string.signin), button.getText().toString());
        assertFalse(button.isClickable());
    }

    @Test
    public void deniedPermissionShowsSettingsDialogOrTip() {
        // Opened by the main page's NativeInterface.goToSign().
        MainActivity main = login("xcy", "xcy123");
        ((BaseWebActivity.JsInterface) shadowOf(main.getWebView()).getJavascriptInterface("NativeInterface")).goToSign();
        SigninActivity signin = screen(SigninActivity.class);
        answerPermission(false, true);
        // A denial answered with the rationale flag true gets a dialog with the deny tips.
        assertTrue(dialogShows(signin.getString(R.string.signin_loc_perm_deny_tips)));
        // With location denied, the screen started no LocationService at all.
        assertNull(startedService(LocationService.class));

        // Asked again: the app's explanation first, then the system prompt, denied for good.
        signin = openSignin();
        // After the earlier denial, the app shows its own explanation before the prompt.
        assertTrue(dialogShows(signin.getString(R.string.signin_loc_perm_tips)));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), signin.getString(R.string.common_ok));
        // A denial with the rationale flag false counts as "don't ask again", and the screen
        // answers with a toast.
        answerPermission(false, false);
        assertEquals(signin.getString(R.string.signin_loc_perm_deny), ShadowToast.getTextOfLatestToast());
        signin.findViewById(R.id.btnSignin).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Without permission a click sends nothing, even after one second of looper time.
        assertTrue(SigninEndpoints.SIGNS.isEmpty());
    }

    @Test
    public void locationFailureShowsDialogOnce() {
        // Checks that a second failed fix does not show the failure dialog again after the first
        // was dismissed.
        SigninActivity signin = openSignin();
        answerPermission(true, false);
        startLocationService();
        String failed = signin.getString(R.string.signin_loc_failed);
        failFix();
        assertTrue(dialogShows(failed));
        ShadowDialog.getLatestDialog().dismiss();
        failFix();
        // dialogShows looks only at the latest dialog. That one is the dismissed dialog unless a
        // new one was shown, so false means no new failure dialog appeared.
        assertFalse(dialogShows(failed));
    }

    /** The AMap client hands a failed fix (location switched off) to the listener LocationService registered. */
    private void failFix() {
        AMapLocation failure = new AMapLocation(LocationManager.NETWORK_PROVIDER);
        // The error code is AMap's permission-failure constant, and the error text is the one a
        // switched-off location service would give.
        failure.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
        failure.setErrorInfo("定位服务没有开启");
        // The failure goes straight into the running service's listener, with no AMap client
        // involved.
        location.get().onLocationChanged(failure);
        // Idling runs whatever the service posted to the main thread, including the screen's
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in from the start as the app does (main screen sends to login) and returns the main screen. */
    private MainActivity login(String user, String pwd) {
        // The main screen's controller is recorded too, so @After destroys it with the rest.
        screens.add(Robolectric.buildActivity(MainActivity.class).setup());
        LoginActivity login = screen(LoginActivity.class);
        Dialog codeDialog = ShadowDialog.getLatestDialog();
        ((TextInputLayout) codeDialog.findViewById(R.id.appCodeWrapper)).getEditText().setText("synero");
        codeDialog.findViewById(R.id.btnOk).performClick();
        // Login must wait until the code dialog's check has stored APPCODE.
        until(() -> "synero".equals(net.synero.baselibrary.util.SPUtils.get(app(), "APPCODE", "")));
        ((TextInputLayout) login.findViewById(R.id.nameWrapper)).getEditText().setText(user);
        ((TextInputLayout) login.findViewById(R.id.pwdWrapper)).getEditText().setText(pwd);
        ((CheckBox) login.findViewById(R.id.cbAgreePrivacy)).setChecked(true);
        login.findViewById(R.id.btnLogin).performClick();
        // A successful login starts MainActivity, and screen asserts that it is the next screen.
        return screen(MainActivity.class);
    }

    /** The sign-in screen with the "qd" app of the served config, for user 1002 as the login stores it. */
    private SigninActivity openSignin() {
        // USERID and REALNAME are set the way the login would set them.
        put("USERID", "1002");
        put("REALNAME", "李巡查");
        JSONArray apps;
        try (InputStream in = new URL("http://update.example:47089/OAuthServer/oauth/getAppsByCode.do?appCode=synero&appType=BZH1.0").openStream()) {
            apps = new JSONObject(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next())
                    .getJSONObject("RESULT").getJSONArray("APPS");
        } catch (Exception e) {
            // Any I/O or JSON failure fails the test here.
            throw new AssertionError(e);
        }
        JSONObject qd = null;
        for (int i = 0; i < apps.length(); i++) {
            // The last APPCODE qd entry wins. With none, qd stays null and the toString below
            // throws.
            if ("qd".equals(apps.optJSONObject(i).optString("APPCODE"))) qd = apps.optJSONObject(i);
        }
        // The module item travels as a JSON string in the MODULECONFIG extra, the same as a menu
        // click would pass it.
        ActivityController<SigninActivity> c = Robolectric.buildActivity(SigninActivity.class,
                new Intent(app(), SigninActivity.class).putExtra("MODULECONFIG", qd.toString())).setup();
        screens.add(c);
        return c.get();
    }

    /** The next started activity, kept to be destroyed after the test. */
    private <T extends Activity> T screen(Class<T> cls) {
        Intent intent = nextStarted();
        // Fails at once when the app started some other screen than the one expected.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        screens.add(c);
        // Idling runs the work the new screen posted to the main looper during setup.
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /** The user answers the system's location permission prompt; askAgain: not "don't ask again". */
    private void answerPermission(boolean grant, boolean askAgain) {
        // The permission library shows its own PermissionActivity. Answering that screen stands in
        // for the system prompt.
        PermissionActivity prompt = screen(PermissionActivity.class);
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};
        if (grant) {
            // The system grants the location group, coarse with fine.
            shadowOf(app()).grantPermissions(perms[0], Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        // The rationale flag decides how the app reads a denial. False together with a denial
        // means "don't ask again", as the second half of the denied-permission test shows.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(perms[0], askAgain);
        // The result reuses the request code the prompt actually asked with, so the library
        // matches it to its pending request.
        prompt.onRequestPermissionsResult(shadowOf(prompt).getLastRequestedPermission().requestCode, perms,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the location service the screen started, as the system would. */
    private void startLocationService() {
        Intent intent = startedService(LocationService.class);
        // Runs create, then onStartCommand with flags 0 and start id 1.
        location = Robolectric.buildService(LocationService.class, intent).create().startCommand(0, 1);
    }

    private static Intent startedService(Class<?> cls) {
        // Drains the started-service queue until an entry for the given class turns up. Any
        // earlier entries are consumed and lost, and the result is null once the queue is empty.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        return null;
    }

    /** The device's GPS delivers a fix every 2 s until LocationService posts what the AMap client made of it. */
    private static void feedFix() {
        // Clears a sticky event left over from an earlier fix, so the loop does not stop before
        // this round's fix arrives.
        EventBus.getDefault().removeAllStickyEvents();
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // At most 20 rounds, each idling 2 s of main-looper time and sleeping 200 ms for real,
        // which is up to 40 s simulated and 4 s real. The loop stops as soon as a location event
        // is sticky.
        for (int k = 0; k < 20 && !locationChanged(); k++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(30.2741);
            fix.setLongitude(120.1551);
            fix.setAltitude(12.5);
            fix.setSpeed(0.4f);
            fix.setAccuracy(8f);
            Bundle extras = new Bundle();
            extras.putInt("satellites", 9);
            fix.setExtras(extras);
            // The time and elapsed-realtime stamps are set to the current clocks, so the fix
            // carries a current timestamp.
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            // simulateLocation hands the fix to the listeners registered with the system
            // LocationManager.
            shadowOf(lm).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            try {
                // The real sleep lets work on other threads catch up, since idling only advances
                // the main looper.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // After 20 rounds without a location event, the test fails with "no fix".
        assertTrue("no fix", locationChanged());
    }

    private static boolean locationChanged() {
        MsgEvent e = EventBus.getDefault().getStickyEvent(MsgEvent.class);
        // True only when the sticky MsgEvent is a location change. A sticky event with any other
        // tag does not count.
        return e != null && e.getTag().equals("MSG_ONLOCCHANGED");
    }

    private static boolean dialogShows(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked, and it must be showing and contain the text somewhere
        // in its view tree.
        return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(text);
    }

    private static void click(View root, String text) {
        // Clicks the view that shows this text, then idles so the click's posted work runs.
        find(root, text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
