package net.synero.baselibrary.util;

import android.content.Intent;

import net.synero.baselibrary.common.MsgEvent;
import net.synero.baselibrary.dbmodel.PatrolFile;
import net.synero.baselibrary.dbmodel.PatrolGis;
import net.synero.baselibrary.dbmodel.PatrolPoint;
import net.synero.baselibrary.dbmodel.UploadDataBean;
import net.synero.waterstandardization.AppTest;
import net.synero.waterstandardization.service.UploadCacheService;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * LitePalDeal keeps failed patrol uploads in the database and UploadCacheService sends them again.
 * The patrol endpoints belong to the water patrol issue, so they are test endpoints here.
 */
public class LitePalDealTest extends AppTest {

    private static final String BASE = "http://update.example:47089";
    private final AtomicBoolean serverUp = new AtomicBoolean();
    private final List<Map<String, String>> points = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final List<Map<String, String>> tracks = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final List<String> annexBodies = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void patrolEndpoints() {
        StandInServer.route("/webapi/api/v1/slgc/public/annexinfo-upload", req -> {
            if (!serverUp.get()) throw new IllegalStateException("file store down");
            annexBodies.add(new String(req.body, StandardCharsets.UTF_8));
            return "[{\"id\":7},{\"id\":8}]";
        });
        StandInServer.route("/webapi/api/v2/slgc/patrol/patrol-upload", req -> received(points, req));
        StandInServer.route("/webapi/api/v2/slgc/patrol/gis-upload", req -> received(tracks, req));
    }

    private Object received(List<Map<String, String>> into, StandInServer.Req req) {
        if (!serverUp.get()) return StandInServer.obj("data", false);
        into.add(new LinkedHashMap<>(req.form));
        return StandInServer.obj("data", true);
    }

    private static void runUploadService() {
        Robolectric.buildIntentService(UploadCacheService.class, new Intent(app(), UploadCacheService.class))
                .create().handleIntent();
    }

    private static String photo(String name, String content) throws Exception {
        File f = new File(app().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return f.getPath();
    }

    private static UploadDataBean point(String hidden, String picture) {
        UploadDataBean b = new UploadDataBean();
        b.reportUrl = BASE + "/webapi/api/v2/slgc/patrol/patrol-upload";
        b.uploadUrl = BASE + "/webapi/api/v1/slgc/public/annexinfo-upload";
        b.userId = "1002";
        b.pjcd = "swxc";
        b.patrolId = "31";
        b.patrolType = "1";
        b.cellId = "c5";
        b.cellName = "五号闸";
        b.isSafe = false;
        b.hiddenTrouble = hidden;
        b.lgtd = "120.1";
        b.lttd = "30.2";
        b.checkpointSaveId = "";
        b.checkpointHiddenId = "h2";
        b.beforePic = "3";
        b.pictures = new ArrayList<>(Arrays.asList(picture));
        b.patrolTime = new Date(1714525200000L);
        b.bzh_enums = "";
        return b;
    }

    private static List<PatrolPoint> storedPoints() {
        return DataSupport.where("u_id = ? and cell_id = ?", "1002", "c5").find(PatrolPoint.class);
    }

    @Test
    public void failedPatrolPointIsKeptAndSentWithItsFilesLater() throws Exception {
        LitePalDeal.savePatrolPoint(point("闸门锈蚀", photo("p1.jpg", "JPEG-ONE")));
        runUploadService();
        assertEquals(1, storedPoints().size());
        assertTrue(points.isEmpty());

        // a second failed report for the same cell joins the first
        LitePalDeal.savePatrolPoint(point("护栏缺失", photo("p2.jpg", "JPEG-TWO")));
        assertEquals(1, storedPoints().size());

        EventBus.getDefault().removeAllStickyEvents();
        serverUp.set(true);
        runUploadService();

        assertEquals(1, annexBodies.size());
        String multipart = annexBodies.get(0);
        assertTrue(multipart.contains("name=\"file\"; filename=\"p1.jpg\"") && multipart.contains("JPEG-ONE"));
        assertTrue(multipart.contains("name=\"file\"; filename=\"p2.jpg\"") && multipart.contains("JPEG-TWO"));
        assertEquals(1, points.size());
        Map<String, String> sent = points.get(0);
        assertEquals("3,7,8", sent.get("before_pic"));
        assertEquals("闸门锈蚀;护栏缺失", sent.get("hidden_trouble"));
        assertEquals("0", sent.get("is_safe"));
        assertEquals("五号闸", sent.get("cell_name"));
        assertEquals("31", sent.get("patrol_id"));
        assertEquals(DateUtil.formatDate(new Date(1714525200000L), ""), sent.get("patrol_tm"));
        assertEquals("h2", sent.get("checkpoint_hidden_id"));

        assertTrue(storedPoints().isEmpty());
        assertTrue(DataSupport.where("url = ?", point("", "x").uploadUrl).find(PatrolFile.class).isEmpty());
        assertEquals("MSG_ONLOADSUCCESS", EventBus.getDefault().getStickyEvent(MsgEvent.class).getTag());
    }

    @Test
    public void failedTrackIsAppendedToOneRowAndSentLater() throws Exception {
        String url = BASE + "/webapi/api/v2/slgc/patrol/gis-upload";
        LitePalDeal.saveGisInfo(app(), url, "1002", "swxc", 41, "[{\"lttd\":30.1,\"lgtd\":120.1}]", false, "swxc");
        runUploadService();
        LitePalDeal.saveGisInfo(app(), url, "1002", "swxc", 41, "[{\"lttd\":30.2,\"lgtd\":120.2}]", false, "swxc");

        List<PatrolGis> rows = DataSupport.where("u_id = ? and patrol_id = ?", "1002", "41").find(PatrolGis.class);
        assertEquals(1, rows.size());
        File track = new File(rows.get(0).getGis_path());
        assertTrue(track.isFile());
        assertTrue(tracks.isEmpty());

        serverUp.set(true);
        runUploadService();

        assertEquals(1, tracks.size());
        Map<String, String> sent = tracks.get(0);
        JSONArray gis = new JSONArray(sent.get("gis_info"));
        assertEquals(2, gis.length());
        assertEquals(30.2, gis.getJSONObject(1).getDouble("lttd"), 1e-9);
        assertEquals("41", sent.get("patrol_id"));
        assertEquals("false", sent.get("is_complete"));
        assertEquals("1002", sent.get("u_id"));
        assertEquals("swxc", sent.get("modular"));
        assertEquals(DateUtil.formatDate(rows.get(0).getEnd_time(), ""), sent.get("end_time"));
        assertTrue(DataSupport.where("u_id = ? and patrol_id = ?", "1002", "41").find(PatrolGis.class).isEmpty());
        assertFalse(track.exists());
    }
}
