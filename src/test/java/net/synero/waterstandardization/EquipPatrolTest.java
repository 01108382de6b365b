/*
 * Runs the equipment-patrol screens end to end under Robolectric against StandInServer data. Menu
 * items are read from the served config, screens started by ARouter or by intents are built
 * through screen() and closed newest first after each test, and assertions read the server's
 * patrols, device_reports and annexes back. Grid, dialog and switch helpers act on the view tree
 * and on the dialogs Robolectric recorded. Tests cover starting, continuing and ending patrols,
 * scanning a device, refused reports and uploads, deleting picked photos, and a recorder result
 * without data.
 */
package net.synero.waterstandardization;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yuyh.library.imgsel.ImgSelActivity;

import net.synero.baselibrary.common.MsgEvent;
import net.synero.baselibrary.service.TimeService;
import net.synero.equippatrol.cell.EquipPatrolCellActivity;
import net.synero.equippatrol.cell_np.EquipInsListActivity;
import net.synero.equippatrol.list.EquipPatrolListActivity;
import net.synero.equippatrol.position.EquipPatrolPositionActivity;
import net.synero.equippatrol.report.MediaRecyclerViewAdapter;
import net.synero.equippatrol.report.ReportActivity;
import net.synero.qrcode.QrCodeActivity;
import net.synero.uilib.switchview.SwitchView;
import net.synero.waterpatrol.list.supervise.SupervisionListActivity;
import net.synero.waterstandardization.common.Module;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Equipment patrol, menu "sbxc" and "sbxc_common", and the assessment points of "jdkh". */
public class EquipPatrolTest extends AppTest {

    /**
     * Runs before every test; the u_id asserted on server patrols and the one written by running()
     * are this same 1001.
     */
    @Before
    public void freshProcess() {
        put("USERID", "1001");
    }

    /**
     * Controllers of the screens built by screen(), in the order they were opened.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** Like open(), keeping the screen to close it after the test (screens unregister and reset their state then). */
    private <T extends Activity> T screen(Class<T> expected) {
        // The intent comes from nextStarted(), so the app or ARouter must already have started the
        // screen; its target class is checked before anything is built.
        Intent intent = nextStarted();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume with the app's own intent,
        // so the extras the app put in reach it.
        ActivityController<T> c = Robolectric.buildActivity(expected, intent).setup();
        screens.add(c);
        until(() -> true);
        return c.get();
    }

    @After
    public void closeScreens() {
        // Closed newest first, so a screen opened from another is torn down before the one beneath
        // it.
        for (int i = screens.size() - 1; i >= 0; i--) screens.get(i).close();
    }

    /** The served menu item of this code. */
    private static String item(String code) {
        // Walks apps.synero.config.APPS of the server data and returns the first item whose
        // APPCODE equals code, as JSON text, the form the MODULECONFIG extras carry.
        for (JsonElement a : StandInServer.data().getAsJsonObject("apps").getAsJsonObject("synero")
                .getAsJsonObject("config").getAsJsonArray("APPS")) {
            if (a.getAsJsonObject().get("APPCODE").getAsString().equals(code)) return a.toString();
        }
        // A code missing from the served config fails the test at once instead of opening a screen
        // without config.
        throw new AssertionError(code);
    }

    /** Opens the project list as the main menu does for this code. */
    private EquipPatrolListActivity openList(String code) {
        // Module.routePaths maps the code to its ARouter path; MODULECONFIG, APPCODE and USER_INFO
        // go along as strings, and screen() then expects the started intent to target
        // EquipPatrolListActivity.
        ARouter.getInstance().build(Module.routePaths.get(code)).withString("MODULECONFIG", item(code))
                .withString("APPCODE", code).withString("USER_INFO", "{\"user_id\":\"1001\"}").navigation();
        return screen(EquipPatrolListActivity.class);
    }

    /** The texts of the grid's cells, blank padding cells left out. */
    private static List<String> grid(Activity a) {
        List<String> out = texts(a.findViewById(R.id.gdvList));
        // Cells that are empty or only whitespace are padding; dropping them lets lists compare
        // only the real cells.
        out.removeIf(t -> t.trim().isEmpty());
        return out;
    }

    private static void tap(Activity a, String cellText) {
        GridView g = (GridView) a.findViewById(R.id.gdvList);
        // Searches only the laid-out children and passes the child index as both position and id,
        // which matches the adapter position when the grid shows its first item at the top.
        for (int i = 0; i < g.getChildCount(); i++) {
            if (texts(g.getChildAt(i)).contains(cellText)) {
                g.performItemClick(g.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError(cellText + " not in " + grid(a));
    }

    /** The view with this text in a showing dialog, newest dialog first, or null. */
    private static View inDialog(String text) {
        List<Dialog> ds = ShadowDialog.getShownDialogs();
        // getShownDialogs also holds dialogs that were dismissed, so isShowing filters them out;
        // the search runs from the newest dialog back, through each decor view.
        for (int i = ds.size() - 1; i >= 0; i--) {
            View v = ds.get(i).isShowing() ? withText(ds.get(i).getWindow().getDecorView(), text) : null;
            if (v != null) return v;
        }
        return null;
    }

    private static void dialogShows(String text) {
        until(() -> inDialog(text) != null);
    }

    /** Clicks a dialog's button or list item with this text. */
    private static void clickDialog(String text) {
        dialogShows(text);
        View v = inDialog(text);
        // A list choice in a dialog reaches the item listener only through performItemClick on its
        // AdapterView; a plain performClick is enough for buttons.
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            list.performItemClick(v, list.indexOfChild(v), list.indexOfChild(v));
        } else {
            v.performClick();
        }
        // The condition is already true, so the test goes on right after until's own processing of
        // the click.
        until(() -> true);
    }

    private static String s(int res) {
        return app().getString(res);
    }

    /**
     * Reads the live server record, so the app's writes show up here and edits made here are seen
     * by the app's next request; returns null for an unknown id.
     */
    private static JsonObject patrol(int id) {
        for (JsonElement e : StandInServer.data().getAsJsonArray("patrols")) {
            if (e.getAsJsonObject().get("patrol_id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private static List<JsonObject> reports() {
        List<JsonObject> out = new ArrayList<>();
        // device_reports may be absent before the first report, which gives an empty list.
        if (StandInServer.data().has("device_reports")) {
            for (JsonElement e : StandInServer.data().getAsJsonArray("device_reports")) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** Flips the switch of this row of the report, as a tap does. */
    private static void flip(ReportActivity report, int row) {
        RecyclerView rows = (RecyclerView) report.findViewById(R.id.posRecView);
        // row is the index among the laid-out children of posRecView, each child being one check
        // item.
        SwitchView sw = (SwitchView) rows.getChildAt(row).findViewById(R.id.switchStatu);
        // The switch is driven through onTouchEvent with a DOWN and then an UP, the way a tap
        // delivers them, rather than through a setter.
        sw.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        sw.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static int soundPlayed() {
        // Reads the last sticky MsgEvent and returns its SOUNDRES when the tag is MSG_START_SOUND,
        // otherwise 0; if no sticky MsgEvent was ever posted, e is null and the call throws.
        MsgEvent e = EventBus.getDefault().getStickyEvent(MsgEvent.class);
        return "MSG_START_SOUND".equals(e.getTag()) ? (Integer) e.get("SOUNDRES") : 0;
    }

    @Test
    public void commonStartPositionCellReportWithPhotoThenEnd() throws Exception {
        EquipPatrolListActivity list = openList("sbxc_common");
        until(() -> grid(list).equals(Arrays.asList("南湖水库", "北山水厂")));
        assertEquals("设备巡查", ((TextView) list.findViewById(R.id.topTitle)).getText().toString());
        assertEquals(R.raw.choice_proj, soundPlayed());
        assertTrue(started(TimeService.class));
        // TimeService.baseTime is in seconds, so it is compared with the clock divided by 1000 and
        // must be within a minute of it.
        assertTrue(Math.abs(TimeService.baseTime - System.currentTimeMillis() / 1000) < 60);
        // a project without a danger handler does not open
        tap(list, "北山水厂");
        dialogShows("隐患负责人未配置\n");
        clickDialog("确定");

        tap(list, "南湖水库");
        EquipPatrolPositionActivity position = screen(EquipPatrolPositionActivity.class);
        // Confirming the start dialog creates the patrol; the served data already holds three
        // patrols, so the new one gets id 4, which the assertions below read.
        clickDialog(s(R.string.common_ok));
        // the end button counts down once the patrol has begun
        Button end = (Button) position.findViewById(R.id.btnEndIns);
        // Waits until the label is the countdown text followed by a value starting with 0, with
        // the button still disabled.
        until(() -> end.getText().toString().startsWith(s(R.string.ep_end_countdown) + "0") && !end.isEnabled());
        // The first number matches the devices the cell screen lists (two for 泵房), and the second
        // rises from 0 to 1 after the single report below.
        assertEquals(Arrays.asList("泵房\n(2/0)", "闸门室\n(1/0)"), grid(position));
        assertEquals("sbxc", patrol(4).get("patrol_type").getAsString());
        assertEquals("1001", patrol(4).get("u_id").getAsString());

        tap(position, "泵房\n(2/0)");
        EquipPatrolCellActivity cell = screen(EquipPatrolCellActivity.class);
        assertEquals(Arrays.asList("1号水泵\n(2)", "2号水泵\n(2)"), grid(cell));
        tap(cell, "1号水泵\n(2)");
        ReportActivity report = screen(ReportActivity.class);
        // Each check item shows as a numbered content row followed by its status text.
        assertEquals(Arrays.asList("1 )外观无破损", "正常", "2 )运行无异响", "正常"),
                texts(report.findViewById(R.id.posRecView)));

        // Flips the second item, id 102, to danger, so the report below carries 101 as safe_id and
        // 102 as hidden_id.
        flip(report, 1);
        ((EditText) report.findViewById(R.id.etDetail)).setText("有异响");
        report.findViewById(R.id.imgPic).performClick();
        clickDialog(s(R.string.ep_pickpic));
        Intent pick = nextStarted();
        assertEquals(ImgSelActivity.class.getName(), pick.getComponent().getClassName());
        File photo = new File(app().getCacheDir(), "pump.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(24, 24, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(report).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(ImgSelActivity.INTENT_RESULT, new ArrayList<>(Arrays.asList(photo.getPath()))));
        // Submit must wait until the adapter holds the picked photo, so that the upload includes
        // it and exactly one annex is stored.
        until(() -> ((RecyclerView) report.findViewById(R.id.mediaRecView)).getAdapter().getItemCount() == 1);
        report.findViewById(R.id.btnSubmit).performClick();
        until(() -> report.isFinishing());

        JsonObject r = reports().get(0);
        // The fields are joined with | so that one comparison covers device, patrol, safe and
        // hidden items, the typed detail, hidden_pic and assign_uid.
        assertEquals("SB001|4|101|102|有异响|1|1002", r.get("device_id").getAsString() + "|" + r.get("patrol_id").getAsString()
                + "|" + r.get("safe_id").getAsString() + "|" + r.get("hidden_id").getAsString() + "|"
                + r.get("hidden_content").getAsString() + "|" + r.get("hidden_pic").getAsString() + "|" + r.get("assign_uid").getAsString());
        assertEquals(1, StandInServer.data().getAsJsonArray("annexes").size());
        // the cell shows the report, and leaving it refreshes the counts of the position
        until(() -> texts(cell.findViewById(R.id.gdvList)).contains(s(R.string.ep_unnormal)));
        cell.findViewById(R.id.btnLeft).performClick();
        assertTrue(cell.isFinishing());
        // The list screen also picks up patrol 4 for its first project, so both screens must have
        // refreshed.
        until(() -> grid(position).contains("泵房\n(2/1)") && listPatrolId(list) == 4);

        // Advances the main looper clock by five minutes so the end countdown runs out and the
        // button becomes enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(end.isEnabled());
        end.performClick();
        until(() -> position.isFinishing());
        assertTrue(patrol(4).has("patrol_endtime"));
        // After the patrol ends, the first project's item reads -1; a missing patrol_id would read
        // 0 through optInt.
        until(() -> listPatrolId(list) == -1);
    }

    /** The running patrol the list holds for its first project. */
    private static int listPatrolId(EquipPatrolListActivity list) {
        // The grid adapter's items are JSONObject; optInt returns 0 when patrol_id is absent.
        return ((JSONObject) ((GridView) list.findViewById(R.id.gdvList)).getAdapter().getItem(0)).optInt("patrol_id");
    }

    private static boolean started(Class<?> service) {
        // Drains Robolectric's queue of started services up to the first match; services before
        // the match are consumed, and later ones stay for another call.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(service.getName())) return true;
        }
        return false;
    }

    @Test
    public void scanDeviceThenReportAndEnd() {
        EquipPatrolListActivity list = openList("sbxc");
        until(() -> grid(list).size() == 2);
        tap(list, "南湖水库");
        EquipInsListActivity points = screen(EquipInsListActivity.class);
        clickDialog(s(R.string.common_ok));
        // Each point of the project is listed in order with its item count, two for 1号水泵 as in the
        // common flow.
        until(() -> grid(points).equals(Arrays.asList("1号水泵\n(2)", "2号水泵\n(2)", "1号闸门\n(2)")));
        assertEquals("sbxc", patrol(4).get("patrol_type").getAsString());

        points.findViewById(R.id.btnSetting).performClick();
        Intent scan = nextStarted();
        assertEquals(QrCodeActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(11, scan.getIntExtra("QRCODE_EVENT", 0));
        // Posts the scanner's callback directly, so QrCodeActivity never runs; an unknown id gives
        // the no-items toast, and a known one opens that device's report.
        scanned("NONE");
        until(() -> s(R.string.ep_equip_no_items).equals(ShadowToast.getTextOfLatestToast()));
        scanned("SB003");
        ReportActivity report = screen(ReportActivity.class);
        assertEquals("1号闸门", ((TextView) report.findViewById(R.id.topTitle)).getText().toString());
        // a report the server refuses (the patrol was ended elsewhere) keeps the screen, without the wait
        patrol(4).addProperty("patrol_endtime", "2024-05-07 09:00:00");
        report.findViewById(R.id.btnSubmit).performClick();
        until(() -> s(R.string.ep_common_request_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(report.isFinishing());
        // Every dialog shown so far is closed after the refusal.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        patrol(4).remove("patrol_endtime");
        report.findViewById(R.id.btnSubmit).performClick();
        until(() -> report.isFinishing());
        // Nothing was flipped, so both items of 1号闸门 go to safe_id and hidden_id is empty.
        assertEquals("105,106", reports().get(0).get("safe_id").getAsString());
        assertEquals("", reports().get(0).get("hidden_id").getAsString());
        // The points grid then shows the normal status text for the reported device.
        until(() -> grid(points).contains(s(R.string.ep_normal)));

        points.findViewById(R.id.btnEndIns).performClick();
        until(() -> points.isFinishing());
        assertTrue(patrol(4).has("patrol_endtime"));
    }

    /** What QrCodeActivity posts after reading a code. */
    private static void scanned(String deviceId) {
        MsgEvent e = new MsgEvent("MSG_QRCODE_CALLBACK");
        e.put("device_id", deviceId);
        MsgEvent.post(e);
    }

    @Test
    public void noDutyProjectOffersUrgencyPatrol() {
        // the user's duty projects are handed to someone else
        for (JsonElement p : StandInServer.data().getAsJsonArray("projects")) {
            p.getAsJsonObject().addProperty("patrol_uid", "1002");
        }
        EquipPatrolListActivity list = openList("sbxc_common");
        dialogShows(s(R.string.ep_start_urgency));
        // With no duty project, the sticky sound is the no-inspect resource rather than the
        // choose-project one.
        assertEquals(R.raw.no_inspect, soundPlayed());
        clickDialog(s(R.string.common_ok));
        until(() -> grid(list).equals(Arrays.asList("南湖水库", "北山水厂")));
        tap(list, "南湖水库");
        // The started intent carries ISDUTY as the string "false", because the user holds no duty
        // project.
        assertEquals("false", nextStarted().getStringExtra("ISDUTY"));
    }

    /** A running patrol of this type by user 1001 on 南湖水库. */
    private static void running(int id, String type) {
        // Adds the patrol straight into the server's patrols array, with a begin time and no
        // patrol_endtime, so the app finds it running.
        JsonObject t = new JsonObject();
        t.addProperty("patrol_id", id);
        t.addProperty("pjcd", "XM003");
        t.addProperty("u_id", "1001");
        t.addProperty("patrol_type", type);
        t.addProperty("patrol_begintime", "2024-05-07 08:00:00");
        StandInServer.data().getAsJsonArray("patrols").add(t);
    }

    @Test
    public void runningPatrolIsContinued() {
        // Two running patrols of different types sit on the same project; the position screen
        // continues the sbxc one, and the jdkh one is left for the supervision list.
        running(4, "sbxc");
        running(5, "jdkh");
        EquipPatrolListActivity list = openList("sbxc_common");
        until(() -> grid(list).size() == 2);
        tap(list, "南湖水库");
        EquipPatrolPositionActivity position = screen(EquipPatrolPositionActivity.class);
        clickDialog(s(R.string.ep_btn_continue));
        until(() -> grid(position).equals(Arrays.asList("泵房\n(2/0)", "闸门室\n(1/0)")));
        position.findViewById(R.id.btnLeft).performClick();
        // Leaving during a running patrol shows the cannot-finish dialog and keeps the screen
        // open.
        dialogShows(s(R.string.ep_cannot_finish));
        assertFalse(position.isFinishing());

        // the supervision list ("jdkh") offers the running assessment again and opens its points
        shadowOf(app()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        ARouter.getInstance().build(Module.routePaths.get("jdkh")).withString("MODULECONFIG", item("jdkh"))
                .withString("APPCODE", "jdkh").withString("USER_INFO", "{\"user_id\":\"1001\"}").navigation();
        SupervisionListActivity supervision = screen(SupervisionListActivity.class);
        until(() -> grid(supervision).contains("南湖水库"));
        tap(supervision, "南湖水库");
        // Choosing 设备考核 in the project's dialog opens the jdkh points screen.
        clickDialog("设备考核");
        // The jdkh points screen has the same simple name as the sbxc one, which is imported
        // above, so it is named in full.
        net.synero.equippatrol.cell_jdkh.EquipInsListActivity points = screen(net.synero.equippatrol.cell_jdkh.EquipInsListActivity.class);
        clickDialog(s(R.string.ep_btn_continue));
        until(() -> grid(points).equals(Arrays.asList("1号水泵\n(2)", "2号水泵\n(2)", "1号闸门\n(2)")));
        points.findViewById(R.id.btnEndIns).performClick();
        until(() -> points.isFinishing());
        // Ending from the jdkh screen closes patrol 5 only; patrol 4 of type sbxc stays open.
        assertTrue(patrol(5).has("patrol_endtime"));
        assertFalse(patrol(4).has("patrol_endtime"));
        // Continuing added no patrol: the three served ones plus the two that running() added.
        assertEquals(5, StandInServer.data().getAsJsonArray("patrols").size());
    }

    /** The report of 1号水泵 as the cell screen opens it during patrol 4, its first item flipped to danger. */
    private ReportActivity dangerReport() {
        running(4, "sbxc");
        // Starts the report directly with the extras the cell screen would pass; NEW_TASK is
        // needed to start an activity from the application context, and EQUIPINS_CONTENT lists the
        // two check items as JSON.
        app().startActivity(new Intent(app(), ReportActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("ID", "SB001").putExtra("NAME", "1号水泵").putExtra("EQUIPINS_INSID", "4")
                .putExtra("ASSIGN_UID", "1002").putExtra("MODULECONFIG", item("sbxc_common"))
                .putExtra("EQUIPINS_CONTENT", "[{\"id\":101,\"content\":\"外观无破损\"},{\"id\":102,\"content\":\"运行无异响\"}]"));
        ReportActivity report = screen(ReportActivity.class);
        // Flips item 101, so the report holds a danger item and offers media.
        flip(report, 0);
        return report;
    }

    /** Picks photos with these names from the album into the report; returns its file list once shown. */
    private static RecyclerView addPhotos(ReportActivity report, String... names) throws Exception {
        report.findViewById(R.id.imgPic).performClick();
        clickDialog(s(R.string.ep_pickpic));
        Intent pick = nextStarted();
        ArrayList<String> paths = new ArrayList<>();
        for (String name : names) {
            File photo = new File(app().getCacheDir(), name);
            // Each name becomes a real 24x24 PNG in the cache directory, so the app can read the
            // picked file.
            try (FileOutputStream out = new FileOutputStream(photo)) {
                android.graphics.Bitmap.createBitmap(24, 24, android.graphics.Bitmap.Config.ARGB_8888)
                        .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(photo.getPath());
        }
        shadowOf(report).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra(ImgSelActivity.INTENT_RESULT, paths));
        RecyclerView media = (RecyclerView) report.findViewById(R.id.mediaRecView);
        // Waits until there is one laid-out child for each name picked.
        until(() -> media.getChildCount() == names.length);
        return media;
    }

    @Test
    public void secondQuickTapOnDeleteKeepsTheNextFile() throws Exception {
        RecyclerView media = addPhotos(dangerReport(), "a.png", "b.png");
        // Copied so the snapshot does not change with later deletes.
        List<String> files = new ArrayList<>(((MediaRecyclerViewAdapter) media.getAdapter()).getFiles());
        // the row is tapped again before the list has been laid out anew
        View delete = media.getChildAt(0).findViewById(R.id.btnDel);
        delete.performClick();
        delete.performClick();
        until(() -> true);
        // Only a.png is gone: the second tap on the same, not yet rebound view must not remove
        // b.png as well.
        assertEquals(files.subList(1, 2), ((MediaRecyclerViewAdapter) media.getAdapter()).getFiles());
    }

    @Test
    public void uploadAnsweredWithAnErrorSendsNoReport() throws Exception {
        // The upload route answers STATU fail, so the report itself must never be posted.
        StandInServer.route("/webapi/api/v1/slgc/public/annexinfo-upload", req -> StandInServer.obj("STATU", "fail", "MSG", "磁盘已满"));
        ReportActivity report = dangerReport();
        addPhotos(report, "a.png");
        report.findViewById(R.id.btnSubmit).performClick();
        until(() -> s(R.string.ep_common_dataparse_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(report.isFinishing());
        assertTrue(reports().isEmpty());
        // Every dialog shown so far, the wait included, is closed after the failed upload.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void recorderAnsweringWithoutResultKeepsTheReport() {
        shadowOf(app()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        ReportActivity report = dangerReport();
        report.findViewById(R.id.imgAudio).performClick();
        Intent recorder = nextStarted();
        assertEquals(android.provider.MediaStore.Audio.Media.RECORD_SOUND_ACTION, recorder.getAction());
        // RESULT_OK arrives with a null data intent, so there is no recording to take.
        shadowOf(report).receiveResult(recorder, Activity.RESULT_OK, null);
        until(() -> true);
        assertEquals(s(R.string.ep_getaudio_error), ShadowToast.getTextOfLatestToast());
        // The failed result adds no item to the media list.
        assertEquals(0, ((RecyclerView) report.findViewById(R.id.mediaRecView)).getAdapter().getItemCount());
    }
}
