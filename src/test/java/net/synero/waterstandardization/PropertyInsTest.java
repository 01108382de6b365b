/*
 * Tests the property-patrol module with menu code wyxc. It covers the project list and its
 * inspection-type chooser, starting a patrol on the points screen, QR scans, the device report
 * screen with its status switches, photos and video, submitting, ending a patrol, recreating the
 * points screen, and deleting an attached file. The helpers chain together: openList builds the
 * list screen as the main menu would. startedPatrol builds PropertyInsCellActivity with the extras
 * the project list passes and calls confirmStart, which accepts the start prompt and waits for the
 * grid adapter to be replaced. scan clicks the scan button and feeds a code to QrCodeActivity.
 * Results are checked both on screen and in the patrols, propertyReports and annexes records held
 * by StandInServer.data().
 */
package net.synero.waterstandardization;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yuyh.library.imgsel.ImgSelActivity;

import net.synero.baselibrary.service.TimeService;
import net.synero.qrcode.QrCodeActivity;
import net.synero.uilib.switchview.SwitchView;
import net.synero.waterstandardization.common.Module;
import net.synero.waterstandardization.propertyIns_np.PropertyInsCellActivity;
import net.synero.waterstandardization.propertyIns_np.PropertyInsListActivity;
import net.synero.waterstandardization.propertyIns_np.PropertyInsReportActivity;
import net.synero.waterstandardization.propertyIns_np.adapter.MediaRecyclerViewAdapter;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Property patrol, menu "wyxc": projects and type chooser, start/end of a patrol, QR scan, device report. */
public class PropertyInsTest extends AppTest {

    @Before
    public void setUp() {
        // The default EventBus lives for the whole process, so sticky events from one test would
        // otherwise reach the screens of the next.
        EventBus.getDefault().removeAllStickyEvents();
        // Camera permission is granted up front so the scanner and the camera option can open
        // without a permission request.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        put("USERID", "1001");
    }

    @Test
    public void listChooserStartsPatrolAndShowsPoints() {
        PropertyInsListActivity list = openList();
        final RecyclerView projects = (RecyclerView) list.findViewById(R.id.recProjList);
        until(() -> projects.getChildCount() > 0);
        // The adapter holds 3 projects even though only the laid-out children are read by name
        // below.
        assertEquals(3, projects.getAdapter().getItemCount());
        assertEquals("城东水厂", text(projects.getChildAt(0), R.id.tvProjName));
        assertEquals("南湖水库", text(projects.getChildAt(1), R.id.tvProjName));
        // Opening the list must start TimeService. The next check compares its baseTime, in
        // seconds, with the current time in seconds and allows up to 60 seconds of difference.
        assertEquals(TimeService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertTrue(Math.abs(TimeService.baseTime - System.currentTimeMillis() / 1000) < 60);

        projects.getChildAt(0).performClick();
        // Tapping a project opens a dialog of inspection types. Picking the indoor type opens the
        // points screen with that type's title.
        until(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "室内巡查") != null);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "室内巡查").performClick();
        PropertyInsCellActivity cell = open(PropertyInsCellActivity.class);
        assertEquals("室内巡查", text(cell.getWindow().getDecorView(), R.id.topTitle));
        GridView grid = confirmStart(cell);
        JsonObject patrol = lastPatrol();
        // The new patrol record holds the project code, the user id, the indoor type code snxc,
        // and no end time yet because the patrol has only just started.
        assertEquals("XM001|1001|snxc|false", patrol.get("pjcd").getAsString() + "|" + patrol.get("u_id").getAsString()
                + "|" + patrol.get("patrol_type").getAsString() + "|" + patrol.has("patrol_endtime"));
        // Each cell reads as the name, a newline, the count in brackets, then the badge. Every
        // point starts out unpatrolled.
        assertEquals(Arrays.asList("配电室\n(2)|未巡查", "加药间\n(2)|未巡查", "值班室\n(0)|未巡查"), cells(grid));

        ((SearchView) cell.findViewById(R.id.sv)).setQuery("加药", false);
        // Filtering keeps matching cells first and pads the rest with blank cells, so the grid
        // still has three positions.
        assertEquals(Arrays.asList("加药间\n(2)|未巡查", " \n  |", " \n  |"), cells(grid));

        // A user with no property project: message, and the screen closes.
        put("USERID", "1003");
        // The list request for user 1003 returns no property project, so the screen shows a toast
        // and finishes itself.
        final PropertyInsListActivity none = openList();
        until(none::isFinishing);
        assertEquals("暂无巡查项目", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scanOpensReportOnlyForKnownDeviceWithItems() {
        PropertyInsCellActivity cell = startedPatrol();
        // An unknown device code only gives a toast. WY0103 is a known device but has no check
        // items, so it gives another toast. Neither case may start an activity, which the
        // assertNull below checks.
        scan(cell, "WY9999");
        assertEquals("获取设备id失败！", ShadowToast.getTextOfLatestToast());
        scan(cell, "WY0103");
        assertEquals("该设备没有巡查内容", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());

        scan(cell, "WY0102");
        Intent report = nextStarted();
        assertEquals(PropertyInsReportActivity.class.getName(), report.getComponent().getClassName());
        // The report intent carries the device code as ID, the point name as NAME, and the id of
        // the patrol just started as EQUIPINS_INSID.
        assertEquals("WY0102|加药间|" + lastPatrol().get("patrol_id").getAsInt(), report.getStringExtra("ID") + "|"
                + report.getStringExtra("NAME") + "|" + report.getStringExtra("EQUIPINS_INSID"));
    }

    @Test
    public void reportDangerWithPhotoSavesPoint() throws Exception {
        PropertyInsCellActivity cell = startedPatrol();
        scan(cell, "WY0101");
        final PropertyInsReportActivity report = open(PropertyInsReportActivity.class);
        assertEquals("配电室", text(report.getWindow().getDecorView(), R.id.topTitle));
        RecyclerView points = (RecyclerView) report.findViewById(R.id.posRecView);
        until(() -> points.getChildCount() == 2);
        // Flipping the second item's switch marks it as a hazard, and its status text changes to
        // match.
        tap((SwitchView) points.getChildAt(1).findViewById(R.id.switchStatu));
        assertEquals("隐患", text(points.getChildAt(1), R.id.tvStatu));
        ((EditText) report.findViewById(R.id.etDetail)).setText("地面积水");

        report.findViewById(R.id.imgPic).performClick();
        ListView sheet = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // Position 1 of the photo sheet opens the gallery picker, while position 0 opens the
        // camera (see cameraPhotoAndVideoJoinTheFiles).
        sheet.performItemClick(null, 1, 1);
        Intent picker = nextStarted();
        assertEquals(ImgSelActivity.class.getName(), picker.getComponent().getClassName());
        File photo = new File(app().getCacheDir(), "site.png");
        // A real 8 by 8 PNG is written so that code reading the chosen file gets valid image data.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", photo);
        // The picker's answer is returned as the path list under the "result" extra.
        shadowOf(report).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("result", new ArrayList<>(Arrays.asList(photo.getPath()))));
        final RecyclerView media = (RecyclerView) report.findViewById(R.id.mediaRecView);
        until(() -> media.getAdapter().getItemCount() == 1);

        // Submitting uploads the photo and saves the report, then the screen finishes with a
        // success toast.
        report.findViewById(R.id.btnSubmit).performClick();
        until(report::isFinishing);
        assertEquals("上报成功", ShadowToast.getTextOfLatestToast());
        JsonObject saved = lastReport();
        JsonArray files = StandInServer.data().getAsJsonArray("annexes");
        assertEquals(1, files.size());
        JsonObject file = files.get(0).getAsJsonObject();
        assertTrue(file.get("name").getAsString().endsWith(".png") && file.get("size").getAsInt() > 0);
        // The normal item goes to safe_id and the hazard item to hidden_id. The typed text goes to
        // hidden_content, and hidden_pic holds the id of the uploaded annex.
        assertEquals("WY0101|101|102|地面积水|" + file.get("id").getAsInt(), saved.get("device_id").getAsString() + "|"
                + saved.get("safe_id").getAsString() + "|" + saved.get("hidden_id").getAsString() + "|"
                + saved.get("hidden_content").getAsString() + "|" + saved.get("hidden_pic").getAsString());
        final GridView grid = (GridView) cell.findViewById(R.id.gdvList);
        // Back on the points screen only the reported point's cell changes to patrolled, and the
        // other stays as it was.
        until(() -> cells(grid).get(0).equals("配电室\n(2)|已巡查"));
        assertEquals("加药间\n(2)|未巡查", cells(grid).get(1));
    }

    @Test
    public void cameraPhotoAndVideoJoinTheFiles() throws Exception {
        // Storage and audio permissions are also needed for taking a photo and recording video.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        scan(startedPatrol(), "WY0101");
        final PropertyInsReportActivity report = open(PropertyInsReportActivity.class);
        final RecyclerView points = (RecyclerView) report.findViewById(R.id.posRecView);
        until(() -> points.getChildCount() == 2);
        tap((SwitchView) points.getChildAt(0).findViewById(R.id.switchStatu));

        report.findViewById(R.id.imgPic).performClick();
        ((ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class)).performItemClick(null, 0, 0);
        Intent camera = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent names its output file in EXTRA_OUTPUT. The test writes the image there
        // and returns a null data intent, so the photo must be taken from that path.
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", shot);
        shadowOf(report).receiveResult(camera, Activity.RESULT_OK, null);
        final RecyclerView media = (RecyclerView) report.findViewById(R.id.mediaRecView);
        until(() -> media.getAdapter().getItemCount() == 1);

        report.findViewById(R.id.imgVideo).performClick();
        Intent recorder = nextStarted();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, recorder.getAction());
        File clip = new File(app().getCacheDir(), "clip.mp4");
        // Four bytes are enough to give the clip a real file. It comes back as the result's data
        // Uri, not through EXTRA_OUTPUT.
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24});
        shadowOf(report).receiveResult(recorder, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        until(() -> media.getAdapter().getItemCount() == 2);
        // The files list in the order they were added: the photo first, then the video path
        // unchanged.
        List<String> files = ((MediaRecyclerViewAdapter) media.getAdapter()).getItems();
        assertTrue(files.get(0).endsWith(".png"));
        assertEquals(clip.getPath(), files.get(1));
    }

    @Test
    public void submitWithNoChoiceReportsAllNormal() {
        PropertyInsCellActivity cell = startedPatrol();
        scan(cell, "WY0102");
        final PropertyInsReportActivity report = open(PropertyInsReportActivity.class);
        report.findViewById(R.id.btnSubmit).performClick();
        until(report::isFinishing);
        JsonObject saved = lastReport();
        // With no switch touched, both items count as normal, so safe_id holds both ids and
        // hidden_id and hidden_pic are empty.
        assertEquals("103,104||", saved.get("safe_id").getAsString() + "|" + saved.get("hidden_id").getAsString()
                + "|" + saved.get("hidden_pic").getAsString());
        // With no file attached nothing is uploaded, so the server data has no annexes entry at
        // all.
        assertFalse(StandInServer.data().has("annexes"));
        final GridView grid = (GridView) cell.findViewById(R.id.gdvList);
        until(() -> cells(grid).get(1).equals("加药间\n(2)|已巡查"));
    }

    @Test
    public void endPatrolOnlyByItsButton() {
        final PropertyInsCellActivity cell = startedPatrol();
        // Back is refused while the patrol runs: onKeyDown returns false, the screen stays, and a
        // dialog asks the user to end the patrol first.
        assertFalse(cell.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(cell.isFinishing());
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "巡查尚未结束，请先结束巡查");

        // Only the end button closes the screen. It sets the patrol's end time and saves
        // propose_id 21 from the PROPOSE_ID extra.
        cell.findViewById(R.id.btnEndIns).performClick();
        until(cell::isFinishing);
        assertEquals("巡查已结束", ShadowToast.getTextOfLatestToast());
        JsonObject patrol = lastPatrol();
        assertTrue(patrol.has("patrol_endtime"));
        assertEquals("21", patrol.get("propose_id").getAsString());
    }

    @Test
    public void recreatedPointsScreenGoesOnWithItsPatrol() {
        // The same extras as startedPatrol, but built through a controller so the points screen
        // can be recreated later.
        Intent intent = new Intent(app(), PropertyInsCellActivity.class).putExtra("ID", "XM001").putExtra("PATROL_ID", -1)
                .putExtra("PROPOSE_ID", 21).putExtra("PROJNAME", "城东水厂").putExtra("INSTYPE", "snxc")
                .putExtra("MODULECONFIG", moduleConfig());
        ActivityController<PropertyInsCellActivity> c = Robolectric.buildActivity(PropertyInsCellActivity.class, intent).setup();
        confirmStart(c.get());
        scan(c.get(), "WY0102");
        final PropertyInsReportActivity report = open(PropertyInsReportActivity.class);
        report.findViewById(R.id.btnSubmit).performClick();
        until(report::isFinishing);
        // The number of patrol records after one report, compared again once the screen has been
        // recreated.
        int patrols = StandInServer.data().getAsJsonArray("patrols").size();

        // After recreation the grid must load again and show the earlier report as patrolled. The
        // start prompt must not show, and no new patrol record may be created.
        c.recreate();
        final GridView grid = (GridView) c.get().findViewById(R.id.gdvList);
        until(() -> grid.getAdapter() != null);
        assertEquals("加药间\n(2)|已巡查", cells(grid).get(1));
        Dialog shown = ShadowDialog.getLatestDialog();
        assertFalse(shown.isShowing() && find(shown.getWindow().getDecorView(), "是否开始巡查？") != null);
        assertEquals(patrols, StandInServer.data().getAsJsonArray("patrols").size());
    }

    @Test
    public void secondQuickDeleteTapRemovesNoOtherFile() throws Exception {
        // Two files are attached so that the file that must survive the deletes can be seen.
        scan(startedPatrol(), "WY0101");
        final PropertyInsReportActivity report = open(PropertyInsReportActivity.class);
        final RecyclerView points = (RecyclerView) report.findViewById(R.id.posRecView);
        until(() -> points.getChildCount() == 2);
        tap((SwitchView) points.getChildAt(1).findViewById(R.id.switchStatu));
        report.findViewById(R.id.imgPic).performClick();
        ((ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class)).performItemClick(null, 1, 1);
        Intent picker = nextStarted();
        ArrayList<String> photos = new ArrayList<>();
        for (String name : new String[]{"a.png", "b.png"}) {
            File photo = new File(app().getCacheDir(), name);
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", photo);
            photos.add(photo.getPath());
        }
        shadowOf(report).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("result", photos));
        final RecyclerView media = (RecyclerView) report.findViewById(R.id.mediaRecView);
        until(() -> media.getChildCount() == 2);

        List<String> files = ((MediaRecyclerViewAdapter) media.getAdapter()).getItems();
        String second = files.get(1);

        // The delete button of the first cell is kept and clicked twice in a row. The second click
        // must not remove the file that has moved into the first place.
        View delete = media.getChildAt(0).findViewById(R.id.btnDel);
        delete.performClick();
        delete.performClick();
        until(() -> true);
        assertEquals(Arrays.asList(second), files);
    }

    // ---- helpers

    private static String moduleConfig() {
        // Returns the served wyxc menu item as a JSON string, as the menu passes it. It fails the
        // test at once if no such item exists.
        for (JsonElement a : StandInServer.data().getAsJsonObject("apps").getAsJsonObject("synero")
                .getAsJsonObject("config").getAsJsonArray("APPS")) {
            if (a.getAsJsonObject().get("APPCODE").getAsString().equals("wyxc")) return a.toString();
        }
        throw new AssertionError("no wyxc");
    }

    /** The module's screen as the main menu opens it. */
    private static PropertyInsListActivity openList() {
        // The class comes from Module.activityClasses, as the menu looks it up, and is cast to the
        // list screen this module is expected to map to.
        Intent intent = new Intent(app(), Module.activityClasses.get("wyxc")).putExtra("MODULECONFIG", moduleConfig());
        return (PropertyInsListActivity) Robolectric.buildActivity(Module.activityClasses.get("wyxc"), intent).setup().get();
    }

    /** The points screen of XM001 indoor patrol with the extras the project list passes, patrol started. */
    private static PropertyInsCellActivity startedPatrol() {
        // Project XM001, indoor type snxc, propose id 21 and PATROL_ID -1, with the served wyxc
        // item as MODULECONFIG.
        Intent intent = new Intent(app(), PropertyInsCellActivity.class).putExtra("ID", "XM001").putExtra("PATROL_ID", -1)
                .putExtra("PROPOSE_ID", 21).putExtra("PROJNAME", "城东水厂").putExtra("INSTYPE", "snxc")
                .putExtra("MODULECONFIG", moduleConfig());
        PropertyInsCellActivity cell = Robolectric.buildActivity(PropertyInsCellActivity.class, intent).setup().get();
        confirmStart(cell);
        return cell;
    }

    /** Answers OK to "start patrol?" and waits for the points of the new patrol. */
    private static GridView confirmStart(PropertyInsCellActivity cell) {
        final GridView grid = (GridView) cell.findViewById(R.id.gdvList);
        // The wait needs both a grid adapter and the start prompt. The adapter in place before
        // confirming is kept so that its replacement can be seen.
        until(() -> grid.getAdapter() != null && ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是否开始巡查？") != null);
        final ListAdapter before = grid.getAdapter();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        // A new adapter object shows the points of the started patrol have loaded. From then on
        // the end button must be visible.
        until(() -> grid.getAdapter() != before);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.btnEndIns).getVisibility());
        return grid;
    }

    /** Scans a QR code holding text from the points screen: the camera shows it, the scanner answers and closes. */
    private static void scan(PropertyInsCellActivity cell, String text) {
        // btnSetting opens the scanner, and showQrCode then gives it the text to read.
        cell.findViewById(R.id.btnSetting).performClick();
        final QrCodeActivity qr = open(QrCodeActivity.class);
        showQrCode(qr, text);
    }

    /** The grid's cells as "name|badge". */
    private static List<String> cells(GridView grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each cell is built fresh with no recycled view, so positions the grid has not laid
            // out can be read too.
            View v = grid.getAdapter().getView(i, null, grid);
            out.add(text(v, R.id.tvProjName) + "|" + text(v, R.id.tvStatu));
        }
        return out;
    }

    /**
     * The newest patrol record. The patrols array must exist and hold at least one entry, or this
     * throws.
     */
    private static JsonObject lastPatrol() {
        JsonArray patrols = StandInServer.data().getAsJsonArray("patrols");
        return patrols.get(patrols.size() - 1).getAsJsonObject();
    }

    /**
     * The newest device report. The propertyReports array must exist and hold at least one entry,
     * or this throws.
     */
    private static JsonObject lastReport() {
        JsonArray reports = StandInServer.data().getAsJsonArray("propertyReports");
        return reports.get(reports.size() - 1).getAsJsonObject();
    }
}
