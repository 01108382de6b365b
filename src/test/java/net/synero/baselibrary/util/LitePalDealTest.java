/*
 * Checks that patrol data whose upload fails is stored through LitePalDeal in the LitePal database
 * and is later sent by UploadCacheService. Each test first stores a point report or GPS track and
 * runs the service once, either with connections refused or with the attachment route failing, so
 * the row must survive. It then runs the service again against a working server and reads what the
 * server recorded from StandInServer.data(). The checks cover two things: a second failed report
 * for the same cell being merged into one row, and the order, content and joined fields of what is
 * finally sent. They also check that rows, file records and track files are removed after success.
 */
package net.synero.baselibrary.util;

import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.synero.baselibrary.common.MsgEvent;
import net.synero.baselibrary.dbmodel.PatrolFile;
import net.synero.baselibrary.dbmodel.PatrolGis;
import net.synero.baselibrary.dbmodel.PatrolPoint;
import net.synero.baselibrary.dbmodel.UploadDataBean;
import net.synero.waterstandardization.AppTest;
import net.synero.waterstandardization.service.UploadCacheService;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import server.AnnexEndpoints;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * LitePalDeal keeps failed patrol uploads in the database and UploadCacheService sends them again once
 * the server answers.
 */
public class LitePalDealTest extends AppTest {

    /**
     * Base of every URL stored in the rows; its port must match the one runUploadService stops and
     * starts, or the service would talk to something else.
     */
    private static final String BASE = "http://update.example:47089";

    /** Runs the upload service with the server down (connections refused), or up. */
    private static void runUploadService(boolean serverUp) {
        // Starting and at once stopping the server leaves nothing listening on the port, so each
        // request of the service is refused instead of answered.
        if (!serverUp) StandInServer.start(47089).stop();
        try {
            // Robolectric's controller builds the IntentService and calls its intent handling
            // directly on the test thread, so the upload attempt is made before this call returns.
            Robolectric.buildIntentService(UploadCacheService.class, new Intent(app(), UploadCacheService.class))
                    .create().handleIntent();
        } finally {
            // The finally block brings the server back up even when the service throws, so later
            // steps and tests find the port listening.
            StandInServer.start(47089);
        }
    }

    /**
     * Writes the content as UTF-8 into a real file under the app's files directory and returns its
     * path, so the bytes can be compared after the server decodes the upload.
     */
    private static String photo(String name, String content) throws Exception {
        File f = new File(app().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return f.getPath();
    }

    /** A report of cell C201 in patrol 1 of project XM002 (data.json). */
    private static UploadDataBean point(String hidden, String picture) {
        // Every field except the hidden-trouble text and the picture path is fixed, so two calls
        // describe the same user, project, patrol and cell, which is what lets a second failed
        // report merge into the stored row.
        UploadDataBean b = new UploadDataBean();
        b.reportUrl = BASE + "/webapi/api/v2/slgc/patrol/patrol-upload";
        b.uploadUrl = BASE + "/webapi/api/v1/slgc/public/annexinfo-upload";
        b.userId = "1002";
        b.pjcd = "XM002";
        b.patrolId = "1";
        b.patrolType = "1";
        b.cellId = "C201";
        b.cellName = "泵房";
        b.isSafe = false;
        b.hiddenTrouble = hidden;
        b.lgtd = "120.1";
        b.lttd = "30.2";
        b.checkpointSaveId = "";
        b.checkpointHiddenId = "2011";
        // The sent before_pic starts with this value and the ids of the uploaded files follow it,
        // giving "3,1" for one file and "3,1,2" for two.
        b.beforePic = "3";
        b.pictures = new ArrayList<>(Arrays.asList(picture));
        // Fixed epoch milliseconds, so the expected patrol_tm can be computed with
        // DateUtil.formatDate from the same value.
        b.patrolTime = new Date(1714525200000L);
        b.bzh_enums = "";
        return b;
    }

    private static List<PatrolPoint> storedPoints() {
        // Selects by user 1002 and cell C201, the pair every point() report carries, so the list
        // size shows whether reports were kept and merged.
        return DataSupport.where("u_id = ? and cell_id = ?", "1002", "C201").find(PatrolPoint.class);
    }

    private static JsonObject last(String list) {
        JsonArray a = StandInServer.data().getAsJsonArray(list);
        // Returns the newest entry of the named server list, or null when the list is absent or
        // empty; null is how the tests see that no report arrived.
        return a == null || a.size() == 0 ? null : a.get(a.size() - 1).getAsJsonObject();
    }

    @Test
    public void failedPatrolPointIsKeptAndSentWithItsFilesLater() throws Exception {
        LitePalDeal.savePatrolPoint(point("闸门锈蚀", photo("p1.jpg", "JPEG-ONE")));
        // With connections refused the report cannot be sent, so exactly one row is stored and the
        // server's cell_reports stays empty.
        runUploadService(false);
        assertEquals(1, storedPoints().size());
        assertNull(last("cell_reports"));

        // a second failed report for the same cell joins the first
        LitePalDeal.savePatrolPoint(point("护栏缺失", photo("p2.jpg", "JPEG-TWO")));
        // Still one row: the second report for the same user, patrol and cell is folded into the
        // stored one instead of adding a row.
        assertEquals(1, storedPoints().size());

        // Clears sticky events from earlier runs, so the MSG_ONLOADSUCCESS read at the end can
        // only come from this run.
        EventBus.getDefault().removeAllStickyEvents();
        runUploadService(true);

        // Both pictures arrive in the order they were reported, each with its file name and its
        // bytes Base64-encoded in content.
        JsonArray files = StandInServer.data().getAsJsonArray("annexes");
        assertEquals(2, files.size());
        assertEquals("p1.jpg", files.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("JPEG-ONE", new String(Base64.getDecoder().decode(files.get(0).getAsJsonObject().get("content").getAsString()), StandardCharsets.UTF_8));
        assertEquals("p2.jpg", files.get(1).getAsJsonObject().get("name").getAsString());
        assertEquals("JPEG-TWO", new String(Base64.getDecoder().decode(files.get(1).getAsJsonObject().get("content").getAsString()), StandardCharsets.UTF_8));
        JsonObject sent = last("cell_reports");
        // File ids 1 and 2 follow the stored beforePic 3, the two hidden-trouble texts are joined
        // with a semicolon in saving order, and isSafe false is sent as 0.
        assertEquals("3,1,2", sent.get("before_pic").getAsString());
        assertEquals("闸门锈蚀;护栏缺失", sent.get("hidden_trouble").getAsString());
        assertEquals(0, sent.get("is_safe").getAsInt());
        assertEquals("泵房", sent.get("cell_name").getAsString());
        assertEquals(1, sent.get("patrol_id").getAsInt());
        assertEquals(DateUtil.formatDate(new Date(1714525200000L), ""), sent.get("patrol_tm").getAsString());
        assertEquals("2011", sent.get("checkpoint_hidden_id").getAsString());

        // After success the merged point and its file records under the attachment URL are
        // deleted; point("", "x") is built only to read that URL.
        assertTrue(storedPoints().isEmpty());
        assertTrue(DataSupport.where("url = ?", point("", "x").uploadUrl).find(PatrolFile.class).isEmpty());
        assertEquals("MSG_ONLOADSUCCESS", EventBus.getDefault().getStickyEvent(MsgEvent.class).getTag());
    }

    @Test
    public void pointWhoseFilesFailToUploadIsKeptAndSentLater() throws Exception {
        LitePalDeal.savePatrolPoint(point("闸门锈蚀", photo("p1.jpg", "JPEG-ONE")));
        // the attachment store fails; the report endpoint works
        StandInServer.route("/webapi/api/v1/slgc/public/annexinfo-upload", req -> {
            throw new IOException("disk full");
        });
        // Because the attachment upload fails, no report is sent and the point stays stored, even
        // though the report route answers.
        runUploadService(true);
        assertEquals(1, storedPoints().size());
        assertNull(last("cell_reports"));

        // Installs the attachment routes again in place of the failing one; the next run sends the
        // one file, so before_pic becomes "3,1".
        AnnexEndpoints.install();
        runUploadService(true);
        assertEquals("3,1", last("cell_reports").get("before_pic").getAsString());
        assertTrue(storedPoints().isEmpty());
    }

    @Test
    public void failedTrackIsAppendedToOneRowAndSentLater() throws Exception {
        // patrol 3 of data.json: user 1001 on XM003, running
        String url = BASE + "/webapi/api/v2/slgc/patrol/gis-upload";
        // The first part of the track, not complete, for user 1001 on project XM003, patrol 3.
        LitePalDeal.saveGisInfo(app(), url, "1001", "XM003", 3, "[{\"lttd\":30.1,\"lgtd\":120.1}]", false, "swxc");
        runUploadService(false);
        // the final upload of the track fails too
        LitePalDeal.saveGisInfo(app(), url, "1001", "XM003", 3, "[{\"lttd\":30.2,\"lgtd\":120.2}]", true, "swxc");

        // Both failed parts share one row, marked complete by the second call, with the points
        // kept in the file at gis_path.
        List<PatrolGis> rows = DataSupport.where("u_id = ? and patrol_id = ?", "1001", "3").find(PatrolGis.class);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).is_complete());
        File track = new File(rows.get(0).getGis_path());
        assertTrue(track.isFile());
        // The third patrol of the server's data is patrol 3; it has no track yet because both
        // uploads failed.
        JsonObject patrol = StandInServer.data().getAsJsonArray("patrols").get(2).getAsJsonObject();
        assertFalse(patrol.has("track"));

        runUploadService(true);

        // The retry sends both points in order, with the module name and an end time matching the
        // row's end_time.
        JsonArray gis = patrol.getAsJsonArray("track");
        assertEquals(2, gis.size());
        assertEquals(30.2, gis.get(1).getAsJsonObject().get("lttd").getAsDouble(), 1e-9);
        assertEquals("swxc", patrol.get("modular").getAsString());
        assertEquals(DateUtil.formatDate(rows.get(0).getEnd_time(), ""), patrol.get("patrol_endtime").getAsString());
        // Success removes the row and deletes its track file.
        assertTrue(DataSupport.where("u_id = ? and patrol_id = ?", "1001", "3").find(PatrolGis.class).isEmpty());
        assertFalse(track.exists());
    }
}
