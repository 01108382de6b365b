/*
 * Drives the daily maintenance module end to end against StandInServer: the project list, the
 * patrol-type chooser, the positions grid, the QR scanner, the check items and the report form,
 * then reads what the server stored. Each test reaches its screen through the private helpers,
 * which chain in the app's order: openList, projectRow, chooseType, grid, then scan or reportOf,
 * with pickPhoto adding an attachment. The screens load their data on other threads, so the
 * helpers wait with until before reading views. setUp grants the permissions the camera, album and
 * recorder need and stores the user id that the duty check and saved reports use.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yuyh.library.imgsel.ImgSelActivity;

import net.synero.baselibrary.service.TimeService;
import net.synero.baselibrary.widget.dialog.ProgressBarDialog;
import net.synero.dailymaintain.DailyMaintainCellActivity;
import net.synero.dailymaintain.DailyMaintainCellDetailActivity;
import net.synero.dailymaintain.DailyMaintainListActivity;
import net.synero.dailymaintain.DailyMaintainReportActivity;
import net.synero.qrcode.QrCodeActivity;
import net.synero.uilib.switchview.SwitchView;
import net.synero.waterstandardization.common.Module;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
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

/** Daily maintenance, menu "rcyh": projects and duty check, positions grid, QR scan, check items, item report. */
public class DailyMaintainTest extends AppTest {

    /**
     * Runs after AppTest.resetServer; clearing sticky events keeps them from reaching the screens
     * this test opens. USERID 1001 is the user whose duty and reports the tests check.
     */
    @Before
    public void setUp() {
        EventBus.getDefault().removeAllStickyEvents();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        put("USERID", "1001");
    }

    @Test
    public void projectTypeScanItemReportHazardAndBadgeChanges() throws Exception {
        DailyMaintainListActivity list = openList();
        assertEquals("日常养护", text(list.getWindow().getDecorView(), R.id.topTitle));
        final RecyclerView projects = (RecyclerView) list.findViewById(R.id.recProjList);
        // The projects arrive from the server after the screen is set up; the three rows exist
        // once the answer is bound.
        until(() -> projects.getChildCount() == 3);
        assertEquals(Arrays.asList("城东水厂", "城西泵站", "南湖水库"), Arrays.asList(text(projects.getChildAt(0), R.id.tvProjName),
                text(projects.getChildAt(1), R.id.tvProjName), text(projects.getChildAt(2), R.id.tvProjName)));
        // Opening the list also starts TimeService, which is the next service the app started.
        assertEquals(TimeService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        DailyMaintainCellActivity cell = chooseType(projects.getChildAt(0), "每周巡查");
        assertEquals("每周巡查", text(cell.getWindow().getDecorView(), R.id.topTitle));
        final GridView grid = grid(cell);
        // Each cell reads name, newline, then the item count in brackets; the grid pads with blank
        // cells to a multiple of three, so four positions give six cells, and the one- and
        // two-position cases below give three.
        assertEquals(Arrays.asList("一号泵房\n(2)", "加药间\n(1)", "闸门启闭机房\n(1)", "进水口格栅\n(1)", " \n  ", " \n  "), cells(grid));

        // RC001 is the code of 一号泵房, whose two check items the detail screen lists.
        scan(cell, "RC001");
        DailyMaintainCellDetailActivity detail = open(DailyMaintainCellDetailActivity.class);
        assertEquals("一号泵房", text(detail.getWindow().getDecorView(), R.id.topTitle));
        final RecyclerView items = (RecyclerView) detail.findViewById(R.id.recDetailList);
        // Rows read content|badge: the first item has no shown badge yet, the second already shows
        // 正常.
        assertEquals(Arrays.asList("水泵运转无异响|", "电机温度正常|正常"), rows(items));

        items.getChildAt(0).performClick();
        final DailyMaintainReportActivity report = open(DailyMaintainReportActivity.class);
        assertEquals("水泵运转无异响", text(report.getWindow().getDecorView(), R.id.topTitle));
        View point = ((RecyclerView) report.findViewById(R.id.posRecView)).getChildAt(0);
        assertEquals("1 )水泵运转无异响|正常", text(point, R.id.tvPos) + "|" + text(point, R.id.tvStatu));
        // One tap flips the point from 正常 to 隐患; the report sent below then has state 0, against 1
        // for an untapped point in normalReportSendsNoAttachmentsOrRemark.
        tap((SwitchView) point.findViewById(R.id.switchStatu));
        assertEquals("隐患", text(point, R.id.tvStatu));
        ((EditText) report.findViewById(R.id.etDetail)).setText("轴承异响");

        final RecyclerView media = pickPhoto(report);
        report.findViewById(R.id.imgVideo).performClick();
        // The video button starts ACTION_VIDEO_CAPTURE; no recorder runs here, so the test writes
        // the clip file itself and hands back its file URI as the result.
        Intent recorder = nextStarted();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, recorder.getAction());
        File clip = new File(app().getCacheDir(), "pump.mp4");
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24});
        shadowOf(report).receiveResult(recorder, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        // Photo and clip make two entries in the attachment list.
        until(() -> media.getAdapter().getItemCount() == 2);

        report.findViewById(R.id.btnSubmit).performClick();
        until(report::isFinishing);
        assertEquals("上报成功", ShadowToast.getTextOfLatestToast());
        // Attachments reach the server in list order: the photo, stored under a .png name, then
        // the clip under its own name.
        JsonArray files = StandInServer.data().getAsJsonArray("annexes");
        assertEquals(2, files.size());
        assertTrue(files.get(0).getAsJsonObject().get("name").getAsString().endsWith(".png"));
        assertEquals("pump.mp4", files.get(1).getAsJsonObject().get("name").getAsString());
        JsonArray reports = StandInServer.data().getAsJsonArray("dailyMaintainReports");
        JsonObject saved = reports.get(0).getAsJsonObject();
        // plan_id and state print as JSON numbers; state 0 is the hazard set by the tap, u_id
        // comes from USERID, pjcd is the code of 城东水厂, aid reads 1,2 for the two uploaded files
        // and remark is the typed detail.
        assertEquals("1|0|1001|XM001|1,2|轴承异响", saved.get("plan_id") + "|" + saved.get("state") + "|"
                + saved.get("u_id").getAsString() + "|" + saved.get("pjcd").getAsString() + "|"
                + saved.get("aid").getAsString() + "|" + saved.get("remark").getAsString());

        // the detail list shows the new state; the grid reloads it from the server
        until(() -> rows(items).get(0).equals("水泵运转无异响|异常"));
        // Only the reported item changes; the other keeps 正常.
        assertEquals("电机温度正常|正常", rows(items).get(1));
        // The grid's first position reloads with patrol_state 0 for its first entry, matching the
        // saved report's state.
        until(() -> ((JSONObject) grid.getAdapter().getItem(0)).optJSONArray("patrol_info_list")
                .optJSONObject(0).optInt("patrol_state", -1) == 0);
    }

    /**
     * The monthly plan has two positions, padded to three cells; with the switch left alone the
     * report goes out as plan 7, state 1, with neither aid nor remark keys, and no file is
     * uploaded.
     */
    @Test
    public void normalReportSendsNoAttachmentsOrRemark() {
        DailyMaintainCellActivity cell = chooseType(projectRow(0), "每月巡查");
        assertEquals(Arrays.asList("一号泵房\n(1)", "进水口格栅\n(1)", " \n  "), cells(grid(cell)));
        final DailyMaintainReportActivity report = reportOf(cell, "RC004");
        report.findViewById(R.id.btnSubmit).performClick();
        until(report::isFinishing);
        JsonObject saved = StandInServer.data().getAsJsonArray("dailyMaintainReports").get(0).getAsJsonObject();
        assertEquals("7|1|XM001|false|false", saved.get("plan_id") + "|" + saved.get("state") + "|"
                + saved.get("pjcd").getAsString() + "|" + saved.has("aid") + "|" + saved.has("remark"));
        assertFalse(StandInServer.data().has("annexes"));
    }

    @Test
    public void failedUploadClosesProgressAndKeepsReport() throws Exception {
        final DailyMaintainReportActivity report = reportOf(chooseType(projectRow(0), "每周巡查"), "RC002");
        tap((SwitchView) ((RecyclerView) report.findViewById(R.id.posRecView)).getChildAt(0).findViewById(R.id.switchStatu));
        pickPhoto(report);
        // Stops the server on port 47089 so the upload gets no answer; the finally block starts it
        // again so the remaining tests have a server.
        StandInServer.start(47089).stop();
        try {
            report.findViewById(R.id.btnSubmit).performClick();
            until(() -> ShadowDialog.getLatestDialog() != null
                    && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "网络请求失败") != null);
        } finally {
            StandInServer.start(47089);
        }
        // The progress dialog shown for the upload must be closed again once the request fails.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof ProgressBarDialog && d.isShowing());
        }
        // The form stays open so the report can be sent again, and the server holds no report.
        assertFalse(report.isFinishing());
        assertFalse(StandInServer.data().has("dailyMaintainReports"));
    }

    @Test
    public void searchByPositionNameAndUnknownScan() {
        DailyMaintainCellActivity cell = chooseType(projectRow(0), "每周巡查");
        GridView grid = grid(cell);
        SearchView search = (SearchView) cell.findViewById(R.id.sv);
        // The search matches part of a position name: 泵 fits only 一号泵房, and the single match is
        // padded to three cells. An empty query brings all six back.
        search.setQuery("泵", false);
        assertEquals(Arrays.asList("一号泵房\n(2)", " \n  ", " \n  "), cells(grid));
        search.setQuery("格栅", false);
        assertEquals(Arrays.asList("进水口格栅\n(1)", " \n  ", " \n  "), cells(grid));
        search.setQuery("", false);
        assertEquals(6, cells(grid).size());

        // RC999 matches no position: a toast says so and no detail screen starts.
        scan(cell, "RC999");
        assertEquals("未找到该巡查点", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void noOneOnDutyOrNoProjectShowsMessage() {
        // Row 1 is 城西泵站, where user 1001 is not on duty: the chooser dialog shows the message
        // instead of the patrol types.
        projectRow(1).performClick();
        until(() -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "您今日不在该项目的值班表中，无法巡查") != null);
        assertNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "每周巡查"));

        // User 1003 has no projects, so the list screen closes itself with a toast.
        put("USERID", "1003");
        final DailyMaintainListActivity none = openList();
        until(none::isFinishing);
        assertEquals("暂无巡查项目", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dutyCheckAnsweredWithAnErrorSaysSo() {
        // The project list is loaded before the route is replaced, so the request made by the tap
        // is the one that gets STATU fail.
        View project = projectRow(0);
        StandInServer.route("/webapi/api/v1.1/basic/data", req -> StandInServer.obj("STATU", "fail", "MSG", "服务繁忙"));
        project.performClick();
        // An error answer is shown as a parse failure and no patrol type is offered.
        until(() -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "数据解析失败") != null);
        assertNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "每周巡查"));
    }

    @Test
    public void secondQuickTapOnDeleteKeepsTheNextFile() throws Exception {
        final DailyMaintainReportActivity report = reportOf(chooseType(projectRow(0), "每周巡查"), "RC002");
        tap((SwitchView) ((RecyclerView) report.findViewById(R.id.posRecView)).getChildAt(0).findViewById(R.id.switchStatu));
        final RecyclerView media = pickPhoto(report);
        File clip = new File(app().getCacheDir(), "gate.mp4");
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24});
        report.findViewById(R.id.imgVideo).performClick();
        shadowOf(report).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        until(() -> media.getChildCount() == 2);
        // the row is tapped again before the list has been laid out anew
        View delete = media.getChildAt(0).findViewById(R.id.btnDel);
        // The first click removes the photo at index 0 and the clip moves up; the second click on
        // the same, now stale, row must not remove the clip too, so only gate.mp4 remains.
        delete.performClick();
        delete.performClick();
        // Runs the main looper once so both clicks' effects are applied before reading the files.
        until(() -> true);
        assertEquals(Arrays.asList(clip.getPath()),
                ((net.synero.dailymaintain.adapter.MediaRecyclerViewAdapter) media.getAdapter()).getFiles());
    }

    // ---- helpers

    /** The module's first screen as the main menu opens it: ARouter path of "rcyh", the served item as MODULECONFIG. */
    private static DailyMaintainListActivity openList() {
        // Takes the rcyh entry from the served config of app synero; with several matches the last
        // one wins, and none leaves item null.
        String item = null;
        for (JsonElement a : StandInServer.data().getAsJsonObject("apps").getAsJsonObject("synero")
                .getAsJsonObject("config").getAsJsonArray("APPS")) {
            if (a.getAsJsonObject().get("APPCODE").getAsString().equals("rcyh")) item = a.toString();
        }
        // navigation() with no context starts the screen from the Application; open then waits for
        // that intent and builds the activity.
        ARouter.getInstance().build(Module.routePaths.get("rcyh")).withString("MODULECONFIG", item)
                .withString("APPCODE", "rcyh").navigation();
        return open(DailyMaintainListActivity.class);
    }

    /** The shown project cell at this index of the list screen. */
    private static View projectRow(int i) {
        // Each call opens a fresh list screen and waits for its three project rows.
        final RecyclerView projects = (RecyclerView) openList().findViewById(R.id.recProjList);
        until(() -> projects.getChildCount() == 3);
        return projects.getChildAt(i);
    }

    /** Taps the project, then the patrol type in the chooser, and opens the positions screen. */
    private static DailyMaintainCellActivity chooseType(View project, final String type) {
        project.performClick();
        // The chooser appears only after the duty check answers, so wait until the dialog lists
        // this type.
        until(() -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), type) != null);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), type).performClick();
        return open(DailyMaintainCellActivity.class);
    }

    private static GridView grid(DailyMaintainCellActivity cell) {
        final GridView grid = (GridView) cell.findViewById(R.id.gdvList);
        // The adapter is set once the positions have loaded; reading cells earlier would find
        // none.
        until(() -> grid.getAdapter() != null);
        return grid;
    }

    /** Scans the position from the positions screen, taps its first check item and opens the report screen. */
    private static DailyMaintainReportActivity reportOf(DailyMaintainCellActivity cell, String position) {
        scan(cell, position);
        ((RecyclerView) open(DailyMaintainCellDetailActivity.class).findViewById(R.id.recDetailList)).getChildAt(0).performClick();
        return open(DailyMaintainReportActivity.class);
    }

    /** Adds a photo from the album to the hazard form; returns the file list. */
    private static RecyclerView pickPhoto(DailyMaintainReportActivity report) throws Exception {
        report.findViewById(R.id.imgPic).performClick();
        ((ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class)).performItemClick(null, 1, 1);
        Intent picker = nextStarted();
        assertEquals(ImgSelActivity.class.getName(), picker.getComponent().getClassName());
        File photo = new File(app().getCacheDir(), "site.png");
        // A real 8 by 8 PNG, so the picked file can be read as an image.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(report).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("result", new ArrayList<>(Arrays.asList(photo.getPath()))));
        final RecyclerView media = (RecyclerView) report.findViewById(R.id.mediaRecView);
        // Waits both for the adapter to hold the file and for its row to be laid out, since
        // callers tap views inside the row.
        until(() -> media.getAdapter().getItemCount() == 1);
        until(() -> media.getChildCount() == 1);
        return media;
    }

    /** Scans a QR code holding text from the positions screen: the camera shows it, the scanner answers and closes. */
    private static void scan(DailyMaintainCellActivity cell, String text) {
        cell.findViewById(R.id.btnSetting).performClick();
        final QrCodeActivity qr = open(QrCodeActivity.class);
        // Checks the positions screen opened the scanner with QRCODE_EVENT 12.
        assertEquals(12, qr.getIntent().getIntExtra("QRCODE_EVENT", 0));
        showQrCode(qr, text);
    }

    /** The grid's cell labels. */
    private static List<String> cells(GridView grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // getView with no view to reuse builds each cell fresh, so every cell is read, not
            // only the ones laid out.
            out.add(text(grid.getAdapter().getView(i, null, grid), R.id.tvProjName));
        }
        return out;
    }

    /** The check item rows as "content|badge" (badge empty while hidden). */
    private static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            TextView badge = (TextView) r.findViewById(R.id.tvStatu);
            // A hidden badge counts as empty, so an unchecked item reads as content followed by a
            // bare bar.
            out.add(text(r, R.id.tvProjName) + "|" + (badge.getVisibility() == View.VISIBLE ? badge.getText() : ""));
        }
        return out;
    }
}
