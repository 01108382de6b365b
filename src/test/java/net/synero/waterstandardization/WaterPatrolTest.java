package net.synero.waterstandardization;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.SupportMapFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.synero.baselibrary.common.MsgEvent;
import net.synero.baselibrary.dbmodel.PatrolGis;
import net.synero.baselibrary.dbmodel.PatrolPoint;
import net.synero.baselibrary.scanner.ShowImageActivity;
import net.synero.baselibrary.scanner.VideoActivity;
import net.synero.baselibrary.service.LocationService;
import net.synero.baselibrary.service.TimeService;
import net.synero.equippatrol.cell_jdkh.EquipInsListActivity;
import net.synero.waterpatrol.cell.WaterPatrolCellActivity;
import net.synero.waterpatrol.cell.spotsupervise.SpotSupervisionCellActivity;
import net.synero.waterpatrol.cell.supervise.SuperviseCellActivity;
import net.synero.waterpatrol.history.HisReportActivity;
import net.synero.waterpatrol.list.WaterPartrolListActivity;
import net.synero.waterpatrol.list.spotsupervise.SpotSupervisonListActivity;
import net.synero.waterpatrol.list.supervise.SupervisionListActivity;
import net.synero.waterpatrol.report.ReportActivity;
import net.synero.waterstandardization.service.UploadCacheService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import server.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Water patrol (menus "xc", "swxc", "jdkh", "xcdc") against the stand-in server. */
public class WaterPatrolTest extends AppTest {

    /**
     * A small PNG image. It is written as the camera's output, and the history test compares it
     * with the image bytes the server returns.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGM4EaCBFTEMLQkAaplQAc/OcKAAAAAASUVORK5CYII=");

    /** The app's events (sounds, refreshes, upload results), in order. */
    public static class Events {
        /**
         * Synchronized because the subscriber runs on whichever thread posts the event, while
         * tests read the list from the test thread.
         */
        final List<MsgEvent> seen = Collections.synchronizedList(new ArrayList<MsgEvent>());

        @Subscribe
        public void on(MsgEvent e) {
            seen.add(e);
        }

        /**
         * Returns the SOUNDRES value of each MSG_START_SOUND event in posting order. It iterates
         * over a copy so that events added meanwhile do not break the loop.
         */
        List<Object> sounds() {
            List<Object> out = new ArrayList<>();
            for (MsgEvent e : new ArrayList<>(seen)) {
                if (e.getTag().equals("MSG_START_SOUND")) out.add(e.get("SOUNDRES"));
            }
            return out;
        }

        /**
         * Throws when no sound has been requested yet.
         */
        Object lastSound() {
            return sounds().get(sounds().size() - 1);
        }
    }

    private final Events events = new Events();
    /** The host's position source: the location service the list started, fed as its AMap client would. */
    private LocationService location;

    @Before
    public void freshEventBus() {
        EventBus.getDefault().register(events);
        // lastLocation is static, so a position left by an earlier test in the same process is
        // cleared before each test.
        LocationService.lastLocation = null;
    }

    /** The module's list as the main menu opens it (the served app's menu item, the user's record), location granted. */
    private <T extends Activity> T openList(Class<T> screen, String code, String uid) {
        put("USERID", uid);
        // The queue is cleared so that the first service this list starts can be read as the next
        // started one.
        shadowOf(app()).clearStartedServices();
        // The permissions are already granted, so the screens open without any prompt screen.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        JsonObject item = null;
        for (JsonElement a : StandInServer.data().getAsJsonObject("apps").getAsJsonObject("synero")
                .getAsJsonObject("config").getAsJsonArray("APPS")) {
            // The last APPS entry with this code wins. With none, item stays null and building the
            // intent throws.
            if (a.getAsJsonObject().get("APPCODE").getAsString().equals(code)) item = a.getAsJsonObject();
        }
        // A copy is taken, so removing password and menus does not change the user held in the
        // server's data.
        JsonObject user = StandInServer.findUser("user_id", uid).deepCopy();
        user.remove("password");
        user.remove("menus");
        // The same three extras the main menu sends: the module item as JSON, its code, and the
        // user's record as JSON.
        Intent intent = new Intent(app(), screen).putExtra("MODULECONFIG", item.toString())
                .putExtra("APPCODE", code).putExtra("USER_INFO", user.toString());
        T list = Robolectric.buildActivity(screen, intent).setup().get();
        Intent started = shadowOf(app()).getNextStartedService();
        // The first service the list starts during setup must be LocationService.
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
        // The service instance itself is kept, because fix calls its onLocationChanged directly.
        location = Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1).get();
        return list;
    }

    /** The list, then the project and the patrol type as the user chooses them: the cell screen that opens. */
    private <T extends WaterPatrolCellActivity> T openCell(Class<? extends Activity> listScreen, String code, String uid,
                                                             int project, String type, Class<T> cellScreen) {
        Activity list = openList(listScreen, code, uid);
        GridView projects = (GridView) list.findViewById(R.id.gdvList);
        // The project grid gets its adapter only after the project list has loaded.
        until(() -> projects.getAdapter() != null);
        clickItem(projects, project);
        // The type dialog opens after the project click, and the chosen type's item is clicked in
        // it.
        clickDialog(type);
        return open(cellScreen);
    }

    /** Starts a patrol on the cell screen's start dialog and waits for the cells. */
    private static GridView startPatrol(WaterPatrolCellActivity cell) {
        // Confirms the dialog that offers to start the patrol, then waits until the cell list has
        // loaded.
        clickDialog(app().getString(R.string.common_ok));
        GridView cells = (GridView) cell.findViewById(R.id.gdvList);
        until(() -> cells.getAdapter().getCount() > 0);
        return cells;
    }

    /** A GPS fix from the device, then 2 s pass. */
    private void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(8f);
        l.setTime(System.currentTimeMillis());
        // The fix is wrapped as an AMapLocation of GPS type with 8 m accuracy and the current
        // time, as the AMap client would hand it over.
        AMapLocation a = new AMapLocation(l);
        a.setLocationType(AMapLocation.LOCATION_TYPE_GPS);
        location.onLocationChanged(a);
        // Two seconds of main-looper time pass after each fix, so consecutive calls space fixes 2
        // s apart.
        pass(Duration.ofSeconds(2));
    }

    private static void pass(Duration d) {
        // Advances the main looper's clock by d and runs every task that falls due, including
        // delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    private static List<String> names(GridView grid, int textId) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View v = grid.getAdapter().getView(i, null, grid).findViewById(textId);
            // Hidden text views count as "", so blank filler cells at the end of a grid show up as
            // empty strings.
            out.add(v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "");
        }
        return out;
    }

    private static void clickItem(GridView grid, int i) {
        // Uses the item's position as both position and id, then idles so the click's posted work
        // runs.
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the view tree out on a phone-sized screen (lists and pagers make their children then). */
    private static View laidOut(View root) {
        // Measures at exactly 1080 px wide and at most 1920 px high, then lays out at the measured
        // size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        return root;
    }

    private static List<String> dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns an empty list when there is no dialog or it is not showing. The dialog is laid
        // out first, so its list rows exist to be read.
        return d != null && d.isShowing() ? texts(laidOut(d.getWindow().getDecorView())) : Collections.<String>emptyList();
    }

    /** Clicks the shown view with this text in the latest dialog (an item, when it is one of a list's). */
    private static void clickDialog(String text) {
        // Waits until the text shows, since dialogs may open after a load.
        until(() -> dialogTexts().contains(text));
        View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        // Climbs from the text view until it reaches a view with click listeners or the child of
        // an AdapterView. A row is clicked through its list with its position, because rows react
        // to item clicks, not view clicks. If neither is found before the root, the text view
        // itself is clicked.
        for (View c = v; !v.hasOnClickListeners() && c.getParent() instanceof View; c = (View) c.getParent()) {
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                v = null;
                list.performItemClick(c, list.getPositionForView(c), list.getPositionForView(c));
                break;
            }
        }
        if (v != null) v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View root, String text) {
        // Depth-first search that returns the first shown TextView whose text equals the given
        // one, or null.
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** A tap on a checkpoint's normal/danger switch. */
    private static void tapSwitch(ReportActivity report, int row) {
        RecyclerView rows = (RecyclerView) laidOut(report.getWindow().getDecorView()).findViewById(R.id.posRecView);
        View sw = rows.getChildAt(row).findViewById(R.id.switchStatu);
        // The switch reacts to touch events, not to performClick, so a down and an up at (1,1) are
        // sent.
        sw.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        sw.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // Waits 200 ms for the tap to take effect.
        pass(Duration.ofMillis(200));
    }

    private static List<String> rowStates(ReportActivity report) {
        RecyclerView rows = (RecyclerView) laidOut(report.getWindow().getDecorView()).findViewById(R.id.posRecView);
        List<String> out = new ArrayList<>();
        // Reads only the rows the RecyclerView has laid out as children.
        for (int i = 0; i < rows.getChildCount(); i++) {
            out.add(((TextView) rows.getChildAt(i).findViewById(R.id.tvStatu)).getText().toString());
        }
        return out;
    }

    /** Takes a photo with the device's camera app for the report. */
    private static void takePhoto(ReportActivity report) throws Exception {
        report.findViewById(R.id.imgPic).performClick();
        clickDialog(app().getString(R.string.wp_takephoto));
        Intent camera = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera app writes its picture to the file named in EXTRA_OUTPUT. The result then
        // comes back with no data, as a camera does when given an output.
        try (FileOutputStream o = new FileOutputStream(out.getPath())) {
            o.write(PNG);
        }
        RecyclerView media = (RecyclerView) report.findViewById(R.id.mediaRecView);
        int before = media.getAdapter().getItemCount();
        shadowOf(report).receiveResult(camera, Activity.RESULT_OK, null);
        // The adapter count rises first and the child view follows, so the test waits for both.
        until(() -> media.getAdapter().getItemCount() == before + 1);
        until(() -> media.getChildCount() == before + 1);
    }

    /** Records a clip with the device's recorder app (audio or video) for the report. */
    private static void record(ReportActivity report, int button, String action, String name) throws Exception {
        report.findViewById(button).performClick();
        Intent recorder = nextStarted();
        assertEquals(action, recorder.getAction());
        // The clip is written into the app's external cache directory, and its file URI is
        // returned as the recorder's result data.
        File clip = new File(app().getExternalCacheDir(), name);
        try (FileOutputStream o = new FileOutputStream(clip)) {
            o.write(("clip " + name).getBytes("UTF-8"));
        }
        shadowOf(report).receiveResult(recorder, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
    }

    /** The server's entry of that list whose field reads as value. */
    private static JsonObject entry(String list, String field, Object value) {
        for (JsonElement e : StandInServer.data().getAsJsonArray(list)) {
            // Compares string forms, so an int value such as 2 matches a stored "2". Returns null
            // when no entry matches.
            if (e.getAsJsonObject().get(field).getAsString().equals(String.valueOf(value))) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject lastOf(String list) {
        JsonArray a = StandInServer.data().getAsJsonArray(list);
        // The newest entry the server appended to that list.
        return a.get(a.size() - 1).getAsJsonObject();
    }

    private static List<PatrolGis> keptTrack(int patrolId) {
        // Reads the track rows kept in LitePal for user 1002 and this patrol id.
        return DataSupport.where("u_id = ? and patrol_id = ?", "1002", "" + patrolId).find(PatrolGis.class);
    }

    @Test
    public void listShowsDutyProjectsAndOpensThePatrolType() {
        WaterPartrolListActivity list = openList(WaterPartrolListActivity.class, "xc", "1002");
        GridView projects = (GridView) list.findViewById(R.id.gdvList);
        until(() -> projects.getAdapter() != null);

        // User 1002's two duty projects, followed by one blank filler cell.
        assertEquals(Arrays.asList("城东水厂", "城西泵站", ""), names(projects, R.id.tvProjName));
        assertEquals("巡查签退", ((TextView) list.findViewById(R.id.topTitle)).getText().toString());
        List<String> services = new ArrayList<>();
        // Drains the rest of the started services. LocationService was already taken by openList.
        for (Intent s; (s = shadowOf(app()).getNextStartedService()) != null; ) services.add(s.getComponent().getShortClassName());
        assertTrue(services.contains("net.synero.baselibrary.service.TimeService"));
        // TimeService's base time is in seconds and must be within a minute of the test's clock.
        assertTrue(Math.abs(TimeService.baseTime - System.currentTimeMillis() / 1000) < 60);
        assertTrue(events.sounds().contains(-1));
        // The last sound asks the user to choose a project.
        assertEquals(R.raw.choice_proj, events.lastSound());

        // a project whose checker and handler are not set up is refused
        clickItem(projects, 1);
        // The texts read in layout order: the title, the message listing both unset roles, and the
        // button.
        assertEquals(Arrays.asList("提示", "巡查校核人未配置\n隐患负责人未配置\n", "确定"), dialogTexts());
        clickDialog("确定");

        clickItem(projects, 0);
        // A project that is set up offers a chooser with its patrol types.
        assertTrue(dialogTexts().containsAll(Arrays.asList(app().getString(R.string.wp_choice_instype), "日常巡查", "汛期巡查")));
        clickDialog("汛期巡查");
        WaterPatrolCellActivity cell = open(WaterPatrolCellActivity.class);
        Intent in = cell.getIntent();
        assertEquals("XM001", in.getStringExtra("ID"));
        // The flood-season type is sent as INSTYPE "2".
        assertEquals("2", in.getStringExtra("INSTYPE"));
        // PATROL_ID is -1 because the user has no patrol running for this project.
        assertEquals(-1, in.getIntExtra("PATROL_ID", 0));
        assertEquals("城东水厂", ((TextView) cell.findViewById(R.id.topTitle)).getText().toString());
        assertEquals(R.raw.choice_ins_type, events.lastSound());
    }

    @Test
    public void withoutDutyProjectsTheUserMayPatrolUrgently() {
        // Moves both projects' patrol duty to user 1001 and empties XM002's u_ids, so user 1002
        // has no duty project left.
        entry("projects", "pjcd", "XM001").addProperty("patrol_uid", "1001");
        entry("projects", "pjcd", "XM002").addProperty("patrol_uid", "1001");
        entry("projects", "pjcd", "XM002").add("u_ids", new JsonArray());

        WaterPartrolListActivity refused = openList(WaterPartrolListActivity.class, "xc", "1002");
        // Cancelling the urgency offer closes the list.
        clickDialog(app().getString(R.string.common_cancel));
        assertTrue(refused.isFinishing());

        WaterPartrolListActivity list = openList(WaterPartrolListActivity.class, "xc", "1002");
        until(() -> dialogTexts().contains(app().getString(R.string.wp_start_urgency)));
        assertEquals(R.raw.no_inspect, events.lastSound());
        // Accepting the urgency offer loads the projects that remain open to user 1002.
        clickDialog(app().getString(R.string.common_ok));
        GridView projects = (GridView) list.findViewById(R.id.gdvList);
        until(() -> projects.getAdapter() != null);
        assertEquals(Arrays.asList("城东水厂", "", ""), names(projects, R.id.tvProjName));
        // the one project left opens by itself, the first time only: back from its cell the list stays
        assertTrue(dialogTexts().contains(app().getString(R.string.wp_choice_instype)));
        clickDialog("日常巡查");
        WaterPatrolCellActivity cell = open(WaterPatrolCellActivity.class);
        clickDialog(app().getString(R.string.common_cancel));
        assertTrue(cell.isFinishing());
        // The current adapter is kept so that a reload can be detected as a new adapter object.
        Object shown = projects.getAdapter();
        // Runs the list's onResume directly, as coming back from the cell screen would.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        until(() -> projects.getAdapter() != shown);
        assertEquals(Arrays.asList("城东水厂", "", ""), names(projects, R.id.tvProjName));
        assertFalse(dialogTexts().contains(app().getString(R.string.wp_choice_instype)));

        // a module that allows no duty patrol says there is nothing to patrol
        StandInServer.data().getAsJsonObject("apps").getAsJsonObject("synero").getAsJsonObject("config")
                .getAsJsonArray("APPS").get(1).getAsJsonObject().getAsJsonObject("APPEXT").addProperty("ALLOW_DUTY", false);
        openList(WaterPartrolListActivity.class, "xc", "1002");
        until(() -> dialogTexts().contains(app().getString(R.string.ins_no_dept_proj)));
    }

    @Test
    public void aModuleWithoutItsExtrasSaysSoInsteadOfClosing() {
        for (JsonElement a : StandInServer.data().getAsJsonObject("apps").getAsJsonObject("synero")
                .getAsJsonObject("config").getAsJsonArray("APPS")) {
            // Removes APPEXT from the xc entry only.
            if (a.getAsJsonObject().get("APPCODE").getAsString().equals("xc")) a.getAsJsonObject().remove("APPEXT");
        }
        WaterPartrolListActivity list = openList(WaterPartrolListActivity.class, "xc", "1002");
        assertFalse(list.isFinishing());
        // Instead of closing, the list stays open and shows the config-error toast.
        assertEquals(app().getString(R.string.wp_config_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPatrolBegunHereGoesOnAfterTheScreenIsRecreated() {
        GridView projects = (GridView) openList(WaterPartrolListActivity.class, "xc", "1002").findViewById(R.id.gdvList);
        until(() -> projects.getAdapter() != null);
        clickItem(projects, 0);
        clickDialog("日常巡查");
        // Built through a controller kept here, because recreate needs the controller.
        ActivityController<WaterPatrolCellActivity> screen = Robolectric.buildActivity(WaterPatrolCellActivity.class, nextStarted()).setup();
        startPatrol(screen.get());
        // The patrol record that starting the patrol added on the server.
        JsonObject patrol = lastOf("patrols");

        // Recreating the screen brings up a dialog that offers to continue the running patrol.
        screen.recreate();
        WaterPatrolCellActivity cell = screen.get();
        clickDialog(app().getString(R.string.wp_btn_continue));
        GridView cells = (GridView) cell.findViewById(R.id.gdvList);
        until(() -> cells.getAdapter().getCount() > 0);
        fix(30.2741, 120.1551);
        // Thirty seconds later the single fix has been uploaded as the patrol's track.
        pass(Duration.ofSeconds(30));
        until(() -> patrol.has("track"));
        assertEquals(1, patrol.getAsJsonArray("track").size());
    }

    @Test
    public void reportMediaListTakesOnlyWhatTheUserGave() throws Exception {
        WaterPatrolCellActivity cell = openCell(WaterPartrolListActivity.class, "xc", "1002", 0, "日常巡查", WaterPatrolCellActivity.class);
        clickItem(startPatrol(cell), 0);
        ReportActivity report = open(ReportActivity.class);
        pass(Duration.ofMillis(200));
        tapSwitch(report, 0);
        RecyclerView media = (RecyclerView) report.findViewById(R.id.mediaRecView);

        // a recorder that answers without its clip adds nothing
        report.findViewById(R.id.imgAudio).performClick();
        // The recorder answers RESULT_OK with no data. This gives the audio-error toast and adds
        // nothing to the media list.
        shadowOf(report).receiveResult(nextStarted(), Activity.RESULT_OK, null);
        assertEquals(app().getString(R.string.wp_getaudio_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, media.getAdapter().getItemCount());

        // a second quick tap on a deleted row's button removes no other file
        record(report, R.id.imgAudio, MediaStore.Audio.Media.RECORD_SOUND_ACTION, "a.amr");
        record(report, R.id.imgVideo, MediaStore.ACTION_VIDEO_CAPTURE, "b.mp4");
        // The audio clip is row 0 and the video is row 1.
        until(() -> media.getChildCount() == 2);
        View delete = media.getChildAt(0).findViewById(R.id.btnDel);
        delete.performClick();
        delete.performClick();
        pass(Duration.ofMillis(500));
        // The double tap removes only the audio clip, and the video stays as the only row.
        assertEquals(1, media.getAdapter().getItemCount());
        assertEquals("b.mp4", text(media.getChildAt(0), R.id.tvFileName));
    }

    @Test
    public void patrolTrackIsFilteredDrawnAndUploadedEvery30sAndOnEnd() {
        WaterPatrolCellActivity cell = openCell(WaterPartrolListActivity.class, "xc", "1002", 0, "日常巡查", WaterPatrolCellActivity.class);
        GridView cells = startPatrol(cell);
        JsonObject patrol = lastOf("patrols");
        assertEquals("XM001", patrol.get("pjcd").getAsString());
        assertEquals("1002", patrol.get("u_id").getAsString());
        // The cell names of project XM001, in served order. The blank statuses below mean that
        // none has been patrolled yet.
        assertEquals(Arrays.asList("进水闸", "沉淀池", "配电房"), names(cells, R.id.tvProjName));
        assertEquals(Arrays.asList("", "", ""), names(cells, R.id.tvStatu));
        assertTrue(texts(cell.getWindow().getDecorView()).contains("未巡查 3 个，已巡查 0 个"));
        assertEquals(R.raw.point_ins, events.lastSound());

        // a cell without checkpoints cannot be reported
        clickItem(cells, 2);
        assertEquals(app().getString(R.string.wp_no_inspoint), ShadowToast.getTextOfLatestToast());
        // nor can the patrol be left
        cell.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialogTexts().contains(app().getString(R.string.wp_cannot_finish)));
        assertFalse(cell.isFinishing());

        // walking north 11 m every 2 s, with one jump of 5 km: each plausible fix is taken, the jump dropped
        fix(30.2741, 120.1551);
        fix(30.2742, 120.1551);
        fix(30.2743, 120.1551);
        fix(30.2744, 120.1551);
        fix(30.3244, 120.1551);
        // The map's my-location point stays at the last plausible fix, 30.2744.
        Location shown = ((SupportMapFragment) cell.getSupportFragmentManager().findFragmentById(R.id.map)).getMap().getMyLocation();
        assertEquals(30.2744, shown.getLatitude(), 1e-9);
        // Five fixes took 10 s, and these 20 s bring the total to 30 s, which is one upload
        // period.
        pass(Duration.ofSeconds(20));
        until(() -> patrol.has("track"));
        JsonArray track = patrol.getAsJsonArray("track");
        assertEquals(4, track.size());
        for (int i = 0; i < 4; i++) {
            // The kept points run 30.2741, 30.2742, 30.2743 and 30.2744, which is i × 0.0001 added
            // to the start.
            assertEquals(30.2741 + i * 0.0001, track.get(i).getAsJsonObject().get("lttd").getAsDouble(), 1e-9);
        }
        // The patrol has not ended yet, so no end time has been sent.
        assertFalse(patrol.has("patrol_endtime"));

        Button end = (Button) cell.findViewById(R.id.btnEndIns);
        // The end button stays disabled early on and is enabled once five more minutes have
        // passed.
        assertFalse(end.isEnabled());
        pass(Duration.ofMinutes(5));
        assertTrue(end.isEnabled());
        assertEquals(app().getString(R.string.wp_end), end.getText().toString());
        end.performClick();
        // The confirm message counts all 3 cells as not yet patrolled.
        assertTrue(dialogTexts().contains("还有 3 个巡查点未巡查，确定结束巡查吗？"));
        assertEquals(R.raw.ins_end, events.lastSound());
        clickDialog(app().getString(R.string.common_ok));

        // the server ends the patrol and names its checker
        until(() -> dialogTexts().contains("张 管理"));
        until(() -> patrol.has("patrol_endtime"));
        // Closing the dialog that names the checker finishes the cell screen.
        clickDialog("确定");
        assertTrue(cell.isFinishing());
    }

    @Test
    public void reportWithDangerAndMediaIsSentAndShowsInTheCellsAndHistory() throws Exception {
        // the user left a patrol running
        StandInServer.data().getAsJsonArray("patrols").add(new JsonParser().parse(
                "{patrol_id: 9, pjcd: XM001, u_id: '1002', patrol_type: '1', patrol_begintime: '2024-05-07 08:00:00'}"));
        WaterPatrolCellActivity cell = openCell(WaterPartrolListActivity.class, "xc", "1002", 0, "日常巡查", WaterPatrolCellActivity.class);
        // The running patrol's id, 9, is passed to the cell screen instead of -1.
        assertEquals(9, cell.getIntent().getIntExtra("PATROL_ID", -1));
        clickDialog(app().getString(R.string.wp_btn_continue));
        GridView cells = (GridView) cell.findViewById(R.id.gdvList);
        until(() -> cells.getAdapter().getCount() > 0);
        fix(30.2741, 120.1551);

        clickItem(cells, 0);
        ReportActivity report = open(ReportActivity.class);
        pass(Duration.ofMillis(200));
        // Cell C101 has two checkpoints, both normal at first.
        assertEquals(Arrays.asList("正常", "正常"), rowStates(report));
        assertEquals(R.raw.item_ins, events.lastSound());
        // Tapping row 1's switch marks that checkpoint as a danger.
        tapSwitch(report, 1);
        assertEquals(Arrays.asList("正常", "隐患"), rowStates(report));
        ((EditText) report.findViewById(R.id.etDetail)).setText("止水带渗漏");
        takePhoto(report);
        record(report, R.id.imgAudio, MediaStore.Audio.Media.RECORD_SOUND_ACTION, "leak.amr");
        record(report, R.id.imgVideo, MediaStore.ACTION_VIDEO_CAPTURE, "leak.mp4");
        // Three media items: a photo, an audio clip and a video.
        assertEquals(3, ((RecyclerView) report.findViewById(R.id.mediaRecView)).getAdapter().getItemCount());
        report.findViewById(R.id.btnSubmit).performClick();
        // Waits until the report screen finishes after the submit.
        until(report::isFinishing);

        JsonObject sent = lastOf("cell_reports");
        assertEquals(9, sent.get("patrol_id").getAsInt());
        assertEquals("C101", sent.get("cell_id").getAsString());
        assertEquals(0, sent.get("is_safe").getAsInt());
        assertEquals("止水带渗漏", sent.get("hidden_trouble").getAsString());
        // The normal row's id goes to checkpoint_save_id, and the danger row's id goes to
        // checkpoint_hidden_id.
        assertEquals("1011", sent.get("checkpoint_save_id").getAsString());
        assertEquals("1012", sent.get("checkpoint_hidden_id").getAsString());
        // The position sent is the single fix fed earlier.
        assertEquals("30.2741", sent.get("lttd").getAsString());
        // The annex ids follow upload order: 1 for the photo, 2 for the audio, 3 for the video.
        // The next line confirms that annex 2 is leak.amr.
        assertEquals("1,2,3", sent.get("before_pic").getAsString());
        assertEquals("leak.amr", entry("annexes", "id", 2).get("name").getAsString());

        // the cells reload: the reported one is patrolled and abnormal
        until(() -> names(cells, R.id.tvStatu).equals(Arrays.asList("异常", "", "")));
        assertTrue(texts(cell.getWindow().getDecorView()).contains("未巡查 2 个，已巡查 1 个"));

        // opened again it shows the danger, and its history starts with this report
        clickItem(cells, 0);
        ReportActivity again = open(ReportActivity.class);
        pass(Duration.ofMillis(200));
        assertEquals(Arrays.asList("正常", "隐患"), rowStates(again));
        // btnSetting opens the checkpoint's report history.
        again.findViewById(R.id.btnSetting).performClick();
        HisReportActivity history = open(HisReportActivity.class);
        TabLayout tabs = (TabLayout) history.findViewById(R.id.tabLayout);
        until(() -> tabs.getTabCount() == 2);
        // Tab 1 holds the earlier report dated 2024-05-06, and tab 0 holds this new one.
        assertEquals("2024-05-06", tabs.getTabAt(1).getText().toString());
        // The pager creates its page only after layout, so the decor view is laid out before the
        // detail text is looked up.
        TextView detail = (TextView) laidOut(history.getWindow().getDecorView()).findViewById(R.id.tvDetail);
        until(() -> "止水带渗漏".equals(detail.getText().toString()));
        GridView annexes = (GridView) history.findViewById(R.id.mediaGridView);
        // The three annexes sent with the new report.
        assertEquals(3, annexes.getAdapter().getCount());
    }

    @Test
    public void historyShowsHiddenTroublesWithImagesVideoAndAudio() throws Exception {
        WaterPatrolCellActivity cell = openCell(WaterPartrolListActivity.class, "xc", "1002", 0, "日常巡查", WaterPatrolCellActivity.class);
        clickItem(startPatrol(cell), 0);
        open(ReportActivity.class).findViewById(R.id.btnSetting).performClick();
        HisReportActivity history = open(HisReportActivity.class);
        TabLayout tabs = (TabLayout) history.findViewById(R.id.tabLayout);
        // Without new reports, the history has the single served report from 2024-05-06.
        until(() -> tabs.getTabCount() == 1);
        assertEquals("进水闸", ((TextView) history.findViewById(R.id.topTitle)).getText().toString());
        assertEquals("2024-05-06", tabs.getTabAt(0).getText().toString());
        View page = laidOut(history.getWindow().getDecorView());
        GridView annexes = (GridView) page.findViewById(R.id.mediaGridView);
        until(() -> annexes.getAdapter() != null);
        // The page shows the checkpoint name, the date with dots, and the described trouble.
        assertEquals(Arrays.asList("进水闸", "2024.05.06", "闸门锈蚀"), Arrays.asList(
                ((TextView) page.findViewById(R.id.tvPos)).getText().toString(),
                ((TextView) page.findViewById(R.id.tvTime)).getText().toString(),
                ((TextView) page.findViewById(R.id.tvDetail)).getText().toString()));

        clickItem(annexes, 0);
        Intent image = nextStarted();
        assertEquals(ShowImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(0, image.getIntExtra("POSITION", -1));
        // ShowImageActivity gets all image annexes as a JSON array, and the clicked image's index
        // in POSITION.
        JSONArray images = new JSONArray(image.getStringExtra("ANNEX_STR"));
        assertEquals(1, images.length());
        // The image's address is the annex's head joined to its annex_path. Fetching it must
        // return the PNG written by takePhoto.
        String url = images.getJSONObject(0).getString("head") + images.getJSONObject(0).getString("annex_path");
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(PNG, in.readAllBytes());
        }

        clickItem(annexes, 1);
        Intent video = nextStarted();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        // The video annex opens VideoActivity with its address.
        assertEquals("http://update.example:47089/hidden-annex/1/1.mp4", video.getStringExtra("VIDEOURL"));

        clickItem(annexes, 2);
        Intent audio = nextStarted();
        assertEquals(Intent.ACTION_VIEW, audio.getAction());
        assertEquals("audio/*", audio.getType());
        assertEquals("http://update.example:47089/hidden-annex/1/2.amr", audio.getData().toString());
    }

    @Test
    public void offlineReportAndTrackAreKeptAndSentByTheUploadService() throws Exception {
        WaterPatrolCellActivity cell = openCell(WaterPartrolListActivity.class, "xc", "1002", 0, "日常巡查", WaterPatrolCellActivity.class);
        GridView cells = startPatrol(cell);
        int patrolId = lastOf("patrols").get("patrol_id").getAsInt();
        fix(30.2741, 120.1551);
        ReportActivity again;
        // Starts and then stops the server on port 47089, so every request fails until the finally
        // block starts it again.
        StandInServer.start(47089).stop();
        try {
            clickItem(cells, 1);
            ReportActivity report = open(ReportActivity.class);
            tapSwitch(report, 0);
            ((EditText) report.findViewById(R.id.etDetail)).setText("池壁裂缝");
            takePhoto(report);
            report.findViewById(R.id.btnSubmit).performClick();
            until(report::isFinishing);
            // With the upload failed, the report is kept and a toast tells the user.
            assertEquals(app().getString(R.string.wp_patrol_upload_error), ShadowToast.getTextOfLatestToast());
            List<PatrolPoint> kept = DataSupport.where("u_id = ? and cell_id = ? and patrol_id = ?", "1002", "C102", "" + patrolId)
                    .find(PatrolPoint.class, true);
            assertEquals(1, kept.size());
            assertEquals(1, kept.get(0).getFileList().size());

            // opened again, the report shows the kept danger
            clickItem(cells, 1);
            again = open(ReportActivity.class);
            pass(Duration.ofMillis(200));
            // Cell C102's single checkpoint shows the kept danger.
            assertEquals(Arrays.asList("隐患"), rowStates(again));

            pass(Duration.ofSeconds(30));
            // The 30 s upload fails, so the track is kept in LitePal.
            until(() -> !keptTrack(patrolId).isEmpty());
            // Five minutes pass so the end button is enabled.
            pass(Duration.ofMinutes(5));
            cell.findViewById(R.id.btnEndIns).performClick();
            clickDialog(app().getString(R.string.common_ok));
            until(cell::isFinishing);
            List<PatrolGis> track = keptTrack(patrolId);
            assertEquals(1, track.size());
            // Ending offline marks the one kept track row as complete.
            assertTrue(track.get(0).is_complete());
        } finally {
            // The server is started again even if an assertion above fails.
            StandInServer.start(47089);
        }

        // back online, the upload service sends both
        Robolectric.buildIntentService(UploadCacheService.class, new Intent(app(), UploadCacheService.class)).create().handleIntent();
        JsonObject patrol = entry("patrols", "patrol_id", patrolId);
        assertEquals(1, patrol.getAsJsonArray("track").size());
        assertTrue(patrol.has("patrol_endtime"));
        JsonObject sent = lastOf("cell_reports");
        assertEquals("C102", sent.get("cell_id").getAsString());
        assertEquals("池壁裂缝", sent.get("hidden_trouble").getAsString());
        // The kept photo is sent as the report's only picture id.
        assertEquals("1", sent.get("before_pic").getAsString());
        assertTrue(keptTrack(patrolId).isEmpty());
        // Once the data is sent, both the kept track and the kept report point are removed from
        // the local tables.
        assertTrue(DataSupport.where("u_id = ? and cell_id = ?", "1002", "C102").find(PatrolPoint.class).isEmpty());
        // the open report screen is told, and closes
        assertTrue(again.isFinishing());
        assertEquals("本地数据上传成功，请重新打开当前页面！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void supervisionAndSpotSupervisionVariants() {
        SupervisionListActivity supervision = openList(SupervisionListActivity.class, "jdkh", "1001");
        GridView projects = (GridView) supervision.findViewById(R.id.gdvList);
        until(() -> projects.getAdapter() != null);
        // Supervisor 1001 sees four projects and two blank filler cells.
        assertEquals(Arrays.asList("城东水厂", "城西泵站", "南湖水库", "北山水厂", "", ""), names(projects, R.id.tvProjName));

        // type "8" hands the project to the equipment assessment
        clickItem(projects, 0);
        clickDialog("设备考核");
        Intent equip = nextStarted();
        assertEquals(EquipInsListActivity.class.getName(), equip.getComponent().getClassName());
        assertEquals("XM001", equip.getStringExtra("ID"));
        assertEquals("8", equip.getStringExtra("INSTYPE"));
        // PROPOSE_ID is the supervisor, and ASSIGN_UID is the project's assigned user.
        assertEquals("1001", equip.getStringExtra("PROPOSE_ID"));
        assertEquals("1002", equip.getStringExtra("ASSIGN_UID"));

        clickItem(projects, 0);
        clickDialog("巡查考核");
        SuperviseCellActivity assess = open(SuperviseCellActivity.class);
        startPatrol(assess);
        Button end = (Button) assess.findViewById(R.id.btnEndIns);
        // Unlike a water patrol, the assessment's end button is enabled at once.
        assertTrue(end.isEnabled());
        assertEquals(app().getString(R.string.sm_end), end.getText().toString());
        end.performClick();
        assertTrue(dialogTexts().contains("还有 3 个考核点未考核，确定结束考核吗？"));
        // An assessment is stored on the server as patrol_type "7".
        assertEquals("7", lastOf("patrols").get("patrol_type").getAsString());

        // The project is given assigned user 1002 before the spot-supervision list loads.
        entry("projects", "pjcd", "XM004").addProperty("assign_uid", "1002");
        SpotSupervisonListActivity spot = openList(SpotSupervisonListActivity.class, "xcdc", "1001");
        GridView spotProjects = (GridView) spot.findViewById(R.id.gdvList);
        until(() -> spotProjects.getAdapter() != null);
        // a project without cells has nothing to patrol
        clickItem(spotProjects, 3);
        clickDialog("巡查督查");
        // The fourth project has no cells, so the supervision choice shows the no-position dialog.
        assertTrue(dialogTexts().contains(app().getString(R.string.wp_nopos)));
        clickItem(spotProjects, 2);
        clickDialog("巡查督查");
        SpotSupervisionCellActivity check = open(SpotSupervisionCellActivity.class);
        startPatrol(check);
        assertEquals(app().getString(R.string.ss_end), ((Button) check.findViewById(R.id.btnEndIns)).getText().toString());
        // The third project, XM003, opens the spot-supervision cell screen and starts a patrol for
        // it.
        assertEquals("XM003", lastOf("patrols").get("pjcd").getAsString());
    }
}
