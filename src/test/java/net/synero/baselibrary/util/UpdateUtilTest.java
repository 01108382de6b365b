/*
 * Checks how UpdateUtil.checkUpdate reacts to the update-check answer served by StandInServer. A
 * higher version code opens a dialog that can be cancelled, or, when the update is forced, one
 * that cannot and whose exit button finishes the screen. The quit entry passed to setUpdate
 * decides whether the listener handed to checkUpdate is called, and quits records each call.
 * check() sets the answer, opens a fresh screen and starts the check; settle() and nextDialog()
 * wait for the asynchronous answer before anything is asserted.
 */
package net.synero.baselibrary.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;

import net.synero.baselibrary.base.BaseActivityTest;
import net.synero.waterstandardization.AppTest;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** UpdateUtil.checkUpdate against the server's update check (APPEXT.XTGX_URL): update dialogs and forced logout. */
public class UpdateUtilTest extends AppTest {

    /**
     * Every context the quit listener receives; its size is the number of forced logouts.
     */
    private final List<Context> quits = new ArrayList<>();

    private static String checkUrl() {
        // Reads the check URL from the served app config, so the test uses the address the server
        // publishes.
        return StandInServer.data().getAsJsonObject("apps").getAsJsonObject("synero").getAsJsonObject("config")
                .getAsJsonObject("APPEXT").get("XTGX_URL").getAsString();
    }

    private BaseActivityTest.Screen check(int versionCode, boolean mustUpdate, String quit) {
        // Sets the version code, the forced flag, the description shown in the dialog and the quit
        // entry for the next check.
        StandInServer.setUpdate(versionCode, mustUpdate, "修复已知问题。", quit);
        BaseActivityTest.Screen screen = Robolectric.buildActivity(BaseActivityTest.Screen.class).setup().get();
        new UpdateUtil().checkUpdate(screen, checkUrl(), quits::add);
        return screen;
    }

    /** Waits until the update check has been answered and its answer handled on the main thread. */
    private static void settle() {
        // OkHttpUtils keeps its client private, so reflection reads it; the wait ends once the
        // dispatcher has no running or queued calls.
        until(() -> {
            Method client = OkHttpUtils.class.getDeclaredMethod("client");
            client.setAccessible(true);
            Dispatcher d = ((OkHttpClient) client.invoke(OkHttpUtils.getInstance())).dispatcher();
            return d.runningCallsCount() + d.queuedCallsCount() == 0;
        });
        // Idling the main looper afterwards runs whatever the answer posted there, so quits is
        // complete before it is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog nextDialog(Dialog previous) {
        // Waits for a dialog other than previous, so an older dialog still recorded by
        // ShadowDialog is not taken for the new one.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerVersionAsksToUpdateAndForcedUpdateCannotBeCancelled() {
        int local = AndroidUtil.getVersionCode(app());
        // One version above the installed code makes an update available, and the quit entry does
        // not apply, so no logout follows.
        check(local + 1, false, "ALL_2099-01-01 00:00");
        Dialog optional = nextDialog(null);
        assertTrue(optional.isShowing());
        assertTrue(shadowOf(optional).isCancelable());
        assertNotNull(BaseActivityTest.find(optional, "修复已知问题。，是否开始更新？"));
        assertNotNull(BaseActivityTest.find(optional, "取消"));
        assertNotNull(BaseActivityTest.find(optional, "确定"));

        // Forced update: the dialog cannot be cancelled and its exit button finishes the screen.
        BaseActivityTest.Screen screen = check(local + 1, true, "");
        Dialog forced = nextDialog(optional);
        assertFalse(shadowOf(forced).isCancelable());
        assertNotNull(BaseActivityTest.find(forced, "修复已知问题。，是否开始更新？"));
        assertNotNull(BaseActivityTest.find(forced, "确定"));
        BaseActivityTest.find(forced, "退出").performClick();
        assertTrue(screen.isFinishing());
        assertTrue("a newer version is offered, no forced logout", quits.isEmpty());
    }

    @Test
    public void quitEntryLogsOutOnlySessionsStartedBeforeIt() {
        int local = AndroidUtil.getVersionCode(app());
        // APPCODE selects which quit entries apply, and logintime is the session start compared
        // with the time in each entry.
        put("APPCODE", "synero");
        put("logintime", "2024-05-01 08:00");

        // An ALL entry older than logintime does not log out, and an entry for another app code is
        // ignored whatever its time.
        check(local, false, "ALL_2024-04-30 09:00");
        check(local, false, "other_2099-01-01 00:00");
        settle();
        assertTrue(quits.isEmpty());

        // An ALL entry later than logintime logs the session out once.
        check(local, false, "ALL_2024-05-01 09:00");
        settle();
        assertEquals(1, quits.size());

        // Entries are separated by |; the one for this APPCODE with a later time logs out again,
        // making two.
        check(local, false, "other_2099-01-01 00:00|synero_2024-05-01 09:00");
        settle();
        assertEquals(2, quits.size());
    }
}
