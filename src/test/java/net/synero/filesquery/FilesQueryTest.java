/*
 * Drives the files query module, menu code ajcx, through Robolectric against StandInServer. The
 * offline map package is downloaded and unzipped into FQ_URL.bzhMapsDirectory and read back
 * through LocalTileProvider. River geometry and licences are cached in SPUtils under
 * RIVER_POINT_INFO and RIVER_LICENSE and then searched with the network off. Each test starts from
 * an empty map directory with location and storage permissions granted, opens FilesQueryActivity
 * with the intent the main menu builds, and waits with until() for the asynchronous answers. Map
 * results are read through markers(): markers carrying a river name as their object are rivers,
 * and markers without one are measuring points.
 */
package net.synero.filesquery;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.SupportMapFragment;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.Tile;
import com.google.gson.JsonElement;

import net.synero.baselibrary.service.LocationService;
import net.synero.baselibrary.util.SPUtils;
import net.synero.baselibrary.widget.photoview.PhotoView;
import net.synero.filesquery.common.FQ_URL;
import net.synero.filesquery.licinfo.GridViewAdapter;
import net.synero.filesquery.licinfo.LicInfoActivity;
import net.synero.filesquery.licinfo.LicInfoDetailActivity;
import net.synero.filesquery.licinfo.licimagescanner.LicShowImageActivity;
import net.synero.filesquery.riverinfo.RiverInfoActivity;
import net.synero.filesquery.rmaps.FilesQueryActivity;
import net.synero.filesquery.utils.LocalTileProvider;
import net.synero.waterstandardization.AppTest;
import net.synero.waterstandardization.common.Module;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.FilesQueryEndpoints;
import server.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Files query, menu "ajcx": map package download and unzip, rivers and licences, search, nearby rivers, licence screens. */
public class FilesQueryTest extends AppTest {

    @Before
    public void clearMaps() {
        // Removing any map package left by an earlier test makes the screen ask to download again;
        // a package already on disk would change the first question.
        delete(new File(FQ_URL.bzhMapsDirectory));
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Opens the screen as the main menu does: its class from Module, the served menu item as MODULECONFIG. */
    private static FilesQueryActivity openModule() {
        // setup() takes the activity through create, start and resume, so its first dialog is
        // already shown when a test reads ShadowDialog.getLatestDialog().
        return Robolectric.buildActivity(FilesQueryActivity.class, moduleIntent()).setup().get();
    }

    private static Intent moduleIntent() {
        String item = null;
        for (JsonElement a : StandInServer.data().getAsJsonObject("apps").getAsJsonObject("synero")
                .getAsJsonObject("config").getAsJsonArray("APPS")) {
            // Keeps the JSON text of the served menu entry whose APPCODE is ajcx; if several
            // matched, the last one wins, and with none item stays null.
            if (a.getAsJsonObject().get("APPCODE").getAsString().equals("ajcx")) item = a.toString();
        }
        // Module.activityClasses maps the code to the screen class, as the main menu resolves it.
        return new Intent(app(), Module.activityClasses.get("ajcx")).putExtra("MODULECONFIG", item);
    }

    @Test
    public void downloadUnzipAndLocalTiles() throws Exception {
        // a failed download closes its dialog and says so
        StandInServer.data().getAsJsonObject("filesquery").getAsJsonObject("rmaps").addProperty("name", "other");
        openModule();
        click(ShadowDialog.getLatestDialog(), "是");
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app().getString(R.string.setting_update_error), ShadowToast.getTextOfLatestToast());

        // Restores the served data changed above before the download is tried for real.
        StandInServer.reset();
        FilesQueryActivity a = openModule();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(has(ask.getWindow().getDecorView(), "是否要下载离线地图包？"));
        click(ask, "是");
        File tiles = new File(FQ_URL.bzhMapsDirectory, "hnmaps");
        // tile() gives the x and y of the tile holding the given longitude and latitude at zoom
        // 12, a file that must exist after unzipping.
        int[] t = FilesQueryEndpoints.tile(120.835752, 30.571556, 12);
        File tile = new File(tiles, "SituationMap/" + FilesQueryEndpoints.tileName(12, t[0], t[1]));
        // Waits until that tile exists and the progress dialog has closed, which marks the end of
        // both download and unzip.
        until(() -> tile.isFile() && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(new File(FQ_URL.bzhMapsDirectory, "zip/hnmaps.zip").isFile());
        // count() counts files only, not folders, so 24 is the number of files in the unpacked
        // tree.
        assertEquals(24, count(tiles));

        // A tile present on disk comes back with its exact bytes; one five columns away, which the
        // package does not hold, gives null.
        Tile read = new LocalTileProvider(tiles + "/SituationMap/%s/%s/%s.png").getTile(t[0], t[1], 12);
        assertArrayEquals(Files.readAllBytes(tile.toPath()), read.data);
        assertEquals(null, new LocalTileProvider(tiles + "/SituationMap/%s/%s/%s.png").getTile(t[0] + 5, t[1], 12));

        // The plan-map button switches its label between hide and show on each click.
        TextView plan = (TextView) a.findViewById(R.id.tvPlanMap);
        plan.performClick();
        assertEquals(a.getString(R.string.fq_hide_planMap), plan.getText().toString());
        plan.performClick();
        assertEquals(a.getString(R.string.fq_show_planMap), plan.getText().toString());
    }

    @Test
    public void damagedPackageSaysSoAndClosesTheProgress() throws Exception {
        // A seeded Random makes the broken entry the same on every run.
        byte[] noise = new byte[4096];
        new Random(1).nextBytes(noise);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            z.putNextEntry(new ZipEntry("SituationMap/12/0/0.png"));
            z.write(noise);
        }
        File damaged = new File(FQ_URL.bzhMapsDirectory, "zip/hnmaps.zip");
        damaged.getParentFile().mkdirs();
        // Only the first 1000 bytes are kept, which cuts the zip before its end. The package is
        // present but cannot be unzipped, so the screen asks to unzip instead of to download.
        Files.write(damaged.toPath(), Arrays.copyOf(zip.toByteArray(), 1000));

        openModule();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(has(ask.getWindow().getDecorView(), "是否要解压离线地图包？"));
        click(ask, "是");
        until(() -> "离线地图包解压失败！".equals(ShadowToast.getTextOfLatestToast()));
        // Once the failure toast shows, no dialog recorded by ShadowDialog may still hold the
        // unzip-progress text.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(has(d.getWindow().getDecorView(), "当前解压进度"));
        }
    }

    @Test
    public void riversAndLicencesCachedThenSearchedOffline() {
        openModule();
        // Opening the screen online first fills both caches that the offline search reads.
        until(() -> !"".equals(SPUtils.get(app(), "RIVER_POINT_INFO", ""))
                && !"".equals(SPUtils.get(app(), "RIVER_LICENSE", "")));

        // With the server stopped and no active network, the next screen can only use the cached
        // rivers and licences.
        StandInServer.start(47089).stop();
        try {
            shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            FilesQueryActivity a = openModule();
            ((SearchView) a.findViewById(R.id.sv)).setQuery("塘", false);
            // Both river names containing the search text are listed, in this order.
            until(() -> rows(a).equals(Arrays.asList("洛塘河", "上塘河")));
            tapRow(a, 0);
            // Tapping a result draws that river's markers and empties the result list.
            until(() -> riversOnMap(a).equals(Arrays.asList("洛塘河")));
            assertEquals(0, rows(a).size());
            ((SearchView) a.findViewById(R.id.sv)).setQuery("上塘", false);
            until(() -> rows(a).size() == 1);
            tapRow(a, 0);
            // A river with no cached points only shows a toast and leaves the markers already
            // drawn.
            assertEquals("没有点位信息！", ShadowToast.getTextOfLatestToast());
            assertEquals(Arrays.asList("洛塘河"), riversOnMap(a));
        } finally {
            // Brings the server back even if an assertion fails, so later tests find it listening.
            StandInServer.start(47089);
        }
    }

    @Test
    public void cachedRiverWithoutPointsLeavesTheOthers() throws Exception {
        openModule();
        until(() -> !"".equals(SPUtils.get(app(), "RIVER_POINT_INFO", ""))
                && !"".equals(SPUtils.get(app(), "RIVER_LICENSE", "")));
        // a river cached with an empty geometry
        JSONArray cached = new JSONArray((String) SPUtils.get(app(), "RIVER_POINT_INFO", ""));
        // Adds a river whose data is an empty JSON array, the case that must not stop the other
        // river from being drawn.
        cached.put(new JSONObject().put("name", "上塘河").put("data", "[]"));
        SPUtils.put(app(), "RIVER_POINT_INFO", cached);

        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        FilesQueryActivity a = openModule();
        ((SearchView) a.findViewById(R.id.sv)).setQuery("洛塘", false);
        // The search matches only the river with real points, and tapping it still draws its
        // markers despite the empty entry.
        until(() -> rows(a).size() == 1);
        tapRow(a, 0);
        until(() -> riversOnMap(a).equals(Arrays.asList("洛塘河")));
    }

    @Test
    public void nearbyRiversForThePosition() {
        FilesQueryActivity a = openModule();
        until(() -> !"".equals(SPUtils.get(app(), "RIVER_POINT_INFO", "")));
        // The screen started LocationService, and this intent is reused to build the service, so
        // it carries what the screen sent.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
        // the fix as the AMap location client hands it to the service (the client itself does not run here)
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(30.571556);
        gps.setLongitude(120.835752);
        gps.setAccuracy(8f);
        // Wraps the Location in an AMapLocation typed as GPS, the form the service's listener
        // receives.
        AMapLocation fix = new AMapLocation(gps);
        fix.setLocationType(AMapLocation.LOCATION_TYPE_GPS);
        // Calling onLocationChanged directly delivers the fix; for this position the screen must
        // show the one nearby river's markers.
        Robolectric.buildService(LocationService.class, started).create().get().onLocationChanged(fix);
        until(() -> riversOnMap(a).equals(Arrays.asList("洛塘河")));
    }

    @Test
    public void measureDistances() {
        FilesQueryActivity a = openModule();
        TextView measure = (TextView) a.findViewById(R.id.tvMapMeasure);
        // Measuring mode changes the label to stop-plotting, and each map click then adds a marker
        // titled with the running total in whole metres.
        measure.performClick();
        assertEquals(a.getString(R.string.fq_stop_plotting), measure.getText().toString());
        LatLng p1 = new LatLng(30.57, 120.83), p2 = new LatLng(30.58, 120.83), p3 = new LatLng(30.58, 120.84);
        for (LatLng p : Arrays.asList(p1, p2, p3)) a.onMapClick(p);
        // The titles are 0m, then d1, then d1 plus the second leg; each leg is cut to an int
        // before being added.
        int d1 = (int) AMapUtils.calculateLineDistance(p1, p2);
        assertEquals(Arrays.asList("0m", d1 + "m", (d1 + (int) AMapUtils.calculateLineDistance(p2, p3)) + "m"),
                markerTitles(a));
        // Stopping measuring removes every measuring marker.
        measure.performClick();
        assertEquals(new ArrayList<String>(), markerTitles(a));
    }

    /**
     * The tall h1200dp screen gives the lists room to lay out all their rows, so child counts
     * match the data.
     */
    @Test
    @Config(qualifiers = "h1200dp")
    public void licenceListGroupsDetailAndImage() {
        FilesQueryActivity map = openModule();
        until(() -> !"".equals(SPUtils.get(app(), "RIVER_LICENSE", "")));
        map.findViewById(R.id.tvLicInfo).performClick();
        RiverInfoActivity rivers = open(RiverInfoActivity.class);
        RecyclerView list = (RecyclerView) rivers.findViewById(R.id.recLicInfoList);
        // Three rivers have licences; the search text narrows them to one.
        until(() -> list.getChildCount() == 3);
        ((SearchView) rivers.findViewById(R.id.sv)).setQuery("洛", false);
        until(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();

        LicInfoActivity river = open(LicInfoActivity.class);
        assertEquals("12.6", ((TextView) river.findViewById(R.id.tvRiverLength)).getText().toString());
        RecyclerView groups = (RecyclerView) river.findViewById(R.id.recLicInfoList);
        // The river's licences come in two groups, and the inner list of each group holds the
        // project names.
        until(() -> groups.getChildCount() == 2);
        List<List<String>> grouped = new ArrayList<>();
        for (int i = 0; i < groups.getChildCount(); i++) {
            RecyclerView inner = (RecyclerView) groups.getChildAt(i).findViewById(R.id.recLicInfomodule);
            List<String> names = new ArrayList<>();
            for (int j = 0; j < inner.getChildCount(); j++) {
                names.add(((TextView) inner.getChildAt(j).findViewById(R.id.tvProjectName)).getText().toString());
            }
            grouped.add(names);
        }
        assertEquals(Arrays.asList(Arrays.asList("城东水厂取水口改造", "城东水厂应急取水"), Arrays.asList("洛塘河航道疏浚")), grouped);
        // Binding every group row again must leave the inner list with a single divider, which the
        // next check reads.
        groups.getAdapter().notifyDataSetChanged();
        until(() -> true);
        // a group row bound again keeps one divider
        assertEquals(1, ((RecyclerView) groups.getChildAt(0).findViewById(R.id.recLicInfomodule)).getItemDecorationCount());
        ((RecyclerView) groups.getChildAt(0).findViewById(R.id.recLicInfomodule)).getChildAt(0).performClick();

        LicInfoDetailActivity detail = open(LicInfoDetailActivity.class);
        assertEquals("海宁水利设计院", ((TextView) detail.findViewById(R.id.tvLicOffice)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.llsite_check_record_att).getVisibility());
        GridView grid = (GridView) detail.findViewById(R.id.gv_decision_book_att);
        until(() -> grid.getChildCount() == 2);
        // The second attachment is not an image type, so tapping it only shows the
        // unsupported-type toast.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(detail.getString(R.string.fq_his_not_support_type), ShadowToast.getTextOfLatestToast());
        // The first attachment is an image; the test waits for its picture to load before tapping
        // it.
        until(() -> ((android.widget.ImageView) grid.getChildAt(0).findViewById(R.id.imgAnnex)).getDrawable() != null);
        grid.performItemClick(grid.getChildAt(0), 0, 0);

        LicShowImageActivity image = open(LicShowImageActivity.class);
        PhotoView photo = (PhotoView) image.findViewById(R.id.photoView);
        until(() -> photo.getDrawable() != null);
        // The image screen receives the file's full URL, built from the served base.
        assertEquals(StandInServer.data().get("base").getAsString() + "/upload/licence/jds-001.png",
                image.getIntent().getStringExtra("url"));

        // the image's cell, reused for the pdf, keeps neither its picture nor its url
        View cell = grid.getAdapter().getView(1, grid.getChildAt(0), grid);
        assertNull(((android.widget.ImageView) cell.findViewById(R.id.imgAnnex)).getDrawable());
        assertNull(((GridViewAdapter.AnnexViewHolder) cell.getTag()).url);
    }

    @Test
    public void leavingBeforeTheAnswersArrive() {
        // create() then destroy() closes the screen before any answer can come back.
        Robolectric.buildActivity(FilesQueryActivity.class, moduleIntent()).create().destroy();
        // the answers are cached, then reach the presenter of the closed screen
        until(() -> !"".equals(SPUtils.get(app(), "RIVER_POINT_INFO", ""))
                && !"".equals(SPUtils.get(app(), "RIVER_LICENSE", "")));
        until(() -> true);
    }

    /** The names of the search result rows. */
    private static List<String> rows(Activity a) {
        // Reads the river names of the rows currently laid out in the result list.
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recLicInfoList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tvRiverName)).getText().toString());
        }
        return rows;
    }

    private static void tapRow(Activity a, int i) {
        ((RecyclerView) a.findViewById(R.id.recLicInfoList)).getChildAt(i).performClick();
    }

    /** The markers in the area of the test data (the screen does not move the camera there). */
    private static List<Marker> markers(FilesQueryActivity a) {
        // getMapScreenMarkers only returns markers inside the visible area, so the camera is first
        // moved over the test data.
        AMap map = ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(30.59, 120.855), 12));
        return map.getMapScreenMarkers();
    }

    /** The river names carried by the map's markers, each once, sorted. */
    private static List<String> riversOnMap(FilesQueryActivity a) {
        TreeSet<String> names = new TreeSet<>();
        for (Marker m : markers(a)) {
            // Only river markers carry an object, their river name; the TreeSet drops repeats and
            // sorts the names.
            if (m.getObject() != null) names.add((String) m.getObject());
        }
        return new ArrayList<>(names);
    }

    /** The titles of the measuring markers, in the order they were added. */
    private static List<String> markerTitles(FilesQueryActivity a) {
        List<String> titles = new ArrayList<>();
        for (Marker m : markers(a)) {
            // Measuring markers have no object, so only their titles are collected, in the map's
            // order.
            if (m.getObject() == null) titles.add(m.getTitle());
        }
        return titles;
    }

    private static int count(File f) {
        if (f.isFile()) return 1;
        int n = 0;
        // listFiles returns null for a missing path or a plain file; treating it as empty makes a
        // missing folder count 0.
        File[] children = f.listFiles();
        for (File c : children == null ? new File[0] : children) n += count(c);
        return n;
    }

    private static void delete(File f) {
        // Children go first because File.delete cannot remove a non-empty directory; a missing
        // root just leaves nothing to delete.
        File[] children = f.listFiles();
        for (File c : children == null ? new File[0] : children) delete(c);
        f.delete();
    }

    private static void click(Dialog d, String text) {
        View v = withText(d.getWindow().getDecorView(), text);
        // The text doubles as the failure message, naming the button that was not found.
        assertNotNull(text, v);
        v.performClick();
    }

    private static boolean has(View v, String s) {
        return withText(v, s) != null;
    }
}
