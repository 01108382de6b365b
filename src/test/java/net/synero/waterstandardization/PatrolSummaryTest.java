/*
 * Tests the two patrol-summary screens registered under menu codes xchz and xchz_sms, running each
 * check once per code. openModule builds a screen's intent as the main menu does: it takes the
 * activity class from Module.activityClasses and passes the matching served menu item as
 * MODULECONFIG. rows and showTab then read the list on whichever tab page is visible. The tests
 * cover the count line, both tabs, search, failure dialogs when the server is stopped or replies
 * without data, and recreating the screen. The data arrives asynchronously from StandInServer, so
 * every check waits with until.
 */
package net.synero.waterstandardization;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;

import net.synero.waterstandardization.common.Module;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Patrol summary, menu "xchz" and "xchz_sms": counts, the two tabs, search, request error. */
public class PatrolSummaryTest extends AppTest {

    /**
     * Both codes must show the same data. The only difference checked is the separator between
     * date and time in the patrolled rows.
     */
    private static final String[] CODES = {"xchz", "xchz_sms"};

    /** Opens the module's screen as the main menu does: its class from Module, the served menu item as MODULECONFIG. */
    private static Activity openModule(String code) {
        // The screen starts as user 1001. The expected counts and rows are that user's patrol
        // tasks from the served data.
        put("USERID", "1001");
        // If no served item has this code, item stays null and MODULECONFIG is put as null. If the
        // code repeats, the last matching item wins.
        String item = null;
        for (JsonElement a : StandInServer.data().getAsJsonObject("apps").getAsJsonObject("synero")
                .getAsJsonObject("config").getAsJsonArray("APPS")) {
            if (a.getAsJsonObject().get("APPCODE").getAsString().equals(code)) item = a.toString();
        }
        // The same class is both the intent's component and the type given to buildActivity, so
        // the built activity receives exactly this intent.
        Intent intent = new Intent(app(), Module.activityClasses.get(code)).putExtra("MODULECONFIG", item);
        return Robolectric.buildActivity(Module.activityClasses.get(code), intent).setup().get();
    }

    /** The rows of the shown list with this id, each as "project|patroller|phone[|time]". */
    private static List<String> rows(Activity a, int listId) {
        // Both tab pages live under fl_content. A list is taken only from a visible page, so after
        // a tab switch the hidden page's list with the same id is passed over. If several visible
        // pages hold it, the last one wins.
        ViewGroup tabs = (ViewGroup) a.findViewById(R.id.fl_content);
        RecyclerView list = null;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View l = tabs.getChildAt(i).findViewById(listId);
            if (l != null && tabs.getChildAt(i).getVisibility() == View.VISIBLE) list = (RecyclerView) l;
        }
        List<String> rows = new ArrayList<>();
        // Only the RecyclerView's laid-out children are read, not the adapter's count, so rows
        // that are not laid out would be missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            String s = text(r, R.id.tvProjName) + "|" + text(r, R.id.tvPatrolMan) + "|" + text(r, R.id.tvPhone);
            // Only patrolled rows have tvTime, so unpatrolled rows come out as three fields and
            // patrolled rows as four.
            rows.add(r.findViewById(R.id.tvTime) == null ? s : s + "|" + text(r, R.id.tvTime));
        }
        return rows;
    }

    private static void showTab(Activity a, int radioId) {
        a.findViewById(radioId).performClick();
        // The condition is always true, so the wait ends at its first check. It is used only for
        // what until does before checking, which lets the click's work happen before rows are
        // read.
        until(() -> true);
    }

    @Test
    public void bothScreensShowCountsAndTabs() {
        for (String code : CODES) {
            final Activity a = openModule(code);
            // The count line reports 4 tasks with 2 patrolled, which matches the 2 rows expected
            // on each tab.
            until(() -> text(a.getWindow().getDecorView(), R.id.tvSummary).equals("巡查任务共4个，已巡查2个"));
            assertEquals("巡查汇总", text(a.getWindow().getDecorView(), R.id.topTitle));
            until(() -> rows(a, R.id.unPatrolListRec).size() == 2);
            assertEquals(Arrays.asList("城东水厂|李巡查|13800001002", "南湖水库|张 管理|13800001001"),
                    rows(a, R.id.unPatrolListRec));
            showTab(a, R.id.rightRd);
            // xchz breaks date and time onto two lines with a newline, while xchz_sms uses a
            // space.
            String sep = code.equals("xchz") ? "\n" : " ";
            assertEquals(Arrays.asList("城西泵站|李巡查|13800001002|2024-05-06" + sep + "08:30:00",
                    "北山水厂|张 管理|13800001001|2024-05-06" + sep + "10:00:00"), rows(a, R.id.patrolListRec));
        }
    }

    @Test
    public void searchNarrowsBothLists() {
        for (String code : CODES) {
            final Activity a = openModule(code);
            until(() -> rows(a, R.id.unPatrolListRec).size() == 2);
            ((SearchView) a.findViewById(R.id.sv)).setQuery("城", false);
            // setQuery with submit false filters on the text change alone. The query matches one
            // project name on each tab, so each list narrows from 2 rows to 1, and the second tab
            // shows the filter applies there too.
            until(() -> rows(a, R.id.unPatrolListRec).size() == 1);
            assertEquals("城东水厂|李巡查|13800001002", rows(a, R.id.unPatrolListRec).get(0));
            showTab(a, R.id.rightRd);
            List<String> patrolled = rows(a, R.id.patrolListRec);
            assertEquals(1, patrolled.size());
            assertTrue(patrolled.get(0).startsWith("城西泵站|"));
        }
    }

    @Test
    public void requestErrorShowsMessage() {
        // Starting and at once stopping the server leaves port 47089 with nothing listening, so
        // each request fails. The finally block starts it again so later tests have a server even
        // if an assertion here fails.
        StandInServer.start(47089).stop();
        try {
            for (String code : CODES) {
                openModule(code);
                until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && has(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "网络请求失败"));
                // The dialog is dismissed so the next code's wait, which needs a showing dialog,
                // can only be met by that screen's own error dialog.
                ShadowDialog.getLatestDialog().dismiss();
            }
        } finally {
            StandInServer.start(47089);
        }
    }

    @Test
    public void replyWithoutDataShowsParseError() {
        // The patrol-task route is replaced by a reply that has a code but no data field, which
        // must lead to the parse-failure message and not a crash.
        StandInServer.route("/webapi/api/v2/slgc/patrol/patrol-task", req -> "{\"code\":1}");
        for (String code : CODES) {
            openModule(code);
            until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && has(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "数据解析失败"));
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void recreatedScreenShowsOnlyTheReloadedList() {
        for (String code : CODES) {
            // A second instance is built from the intent of one opened by openModule, and only
            // that second instance is checked.
            final ActivityController<? extends Activity> c = Robolectric.buildActivity(
                    Module.activityClasses.get(code), openModule(code).getIntent()).setup();
            until(() -> rows(c.get(), R.id.unPatrolListRec).size() == 2);
            c.recreate();
            until(() -> rows(c.get(), R.id.unPatrolListRec).size() == 2);
            // After the reload, fl_content must hold a single tab page, not the page from before
            // recreate plus one from the new load.
            assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.fl_content)).getChildCount());
        }
    }

    /**
     * Unlike the texts helper used with contains elsewhere, this matches one view's whole text
     * exactly and stops at the first match.
     */
    private static boolean has(View v, String s) {
        if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (has(((ViewGroup) v).getChildAt(i), s)) return true;
            }
        }
        return false;
    }
}
