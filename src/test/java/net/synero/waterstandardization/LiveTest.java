/*
 * Opens the "sp" module from its served APPS item, optionally overriding APPEXT.PASSWORD, then
 * walks the resource list, where each tapped row opens a new ResourceListActivity for the next
 * level until a camera opens LiveActivity. Rows are read by asking the adapter for each view, so
 * rows that are not laid out are seen too. Tests check the path down to the live playback toasts,
 * a failed login that finishes the root screen, and an empty region's no-data toast.
 */
package net.synero.waterstandardization;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.synero.waterstandardization.common.Module;
import net.synero.waterstandardization.live.live.LiveActivity;
import net.synero.waterstandardization.live.resource.ResourceListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Video monitoring, menu "sp": VMS login, the resource tree level by level, live view. */
public class LiveTest extends AppTest {

    /** Opens the screen as the main menu does: its class from Module, the served "sp" item as MODULECONFIG. */
    private static ResourceListActivity openModule(String password) {
        JsonObject item = null;
        for (JsonElement a : StandInServer.data().getAsJsonObject("apps").getAsJsonObject("synero")
                .getAsJsonObject("config").getAsJsonArray("APPS")) {
            // There is no break, so if several items had code "sp" the last would win.
            if (a.getAsJsonObject().get("APPCODE").getAsString().equals("sp")) item = a.getAsJsonObject();
        }
        // getAsJsonObject returns the stored child, so the password is written into the server
        // data itself, where the app's login reads it from the config.
        if (password != null) item.getAsJsonObject("APPEXT").addProperty("PASSWORD", password);
        Intent intent = new Intent(app(), Module.activityClasses.get("sp")).putExtra("MODULECONFIG", item.toString());
        // Built directly rather than taken from a started intent; the cast holds only while Module
        // maps "sp" to ResourceListActivity.
        return (ResourceListActivity) Robolectric.buildActivity(Module.activityClasses.get("sp"), intent).setup().get();
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.ctrlunit_list);
    }

    private static List<String> rows(Activity a) {
        List<String> rows = new ArrayList<>();
        ListView l = list(a);
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            // getView without a convertView inflates a fresh row for each position, independent of
            // what is laid out or scrolled.
            View row = l.getAdapter().getView(i, null, l);
            rows.add(((TextView) row.findViewById(R.id.item_txt)).getText().toString());
        }
        return rows;
    }

    /** Waits for the level's rows and taps the one named. */
    private static void tap(Activity a, List<String> expected, String name) {
        // Waits for the first rows and then expects the whole level at once.
        until(() -> rows(a).size() > 0);
        assertEquals(expected, rows(a));
        ListView l = list(a);
        // performClick on a row built by getView, not on a ListView child, so the test relies on
        // the row's own click listener to open the next level.
        l.getAdapter().getView(expected.indexOf(name), null, l).performClick();
    }

    @Test
    public void menuLevelsToCameraLiveView() {
        ResourceListActivity root = openModule(null);
        assertEquals("视频监控", ((TextView) root.findViewById(R.id.topTitle)).getText().toString());
        tap(root, Arrays.asList("水务集团"), "水务集团");
        tap(open(ResourceListActivity.class), Arrays.asList("城区供水所", "郊区供水所", "集团大门"), "城区供水所");
        tap(open(ResourceListActivity.class), Arrays.asList("第一水厂", "第二水厂"), "第一水厂");
        tap(open(ResourceListActivity.class), Arrays.asList("清水池", "第一水厂大门", "第一水厂加药间"), "第一水厂加药间");

        LiveActivity live = open(LiveActivity.class);
        assertEquals("第一水厂加药间", ((TextView) live.findViewById(R.id.topTitle)).getText().toString());
        // Waits for the playback toast, then checks that the stream-start toast was shown too.
        until(() -> ShadowToast.showedToast("播放成功"));
        assertTrue(ShadowToast.showedToast("启动取流成功"));
        assertEquals(View.GONE, live.findViewById(R.id.liveProgressBar).getVisibility());
    }

    @Test
    public void wrongPasswordShowsLoginFailure() {
        ResourceListActivity root = openModule("wrong");
        until(() -> ShadowToast.showedToast("视频服务器登录失败"));
        assertTrue(root.isFinishing());
        // The latest dialog, the login wait, has been closed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void emptyRegionShowsNoDataTip() {
        tap(openModule(null), Arrays.asList("水务集团"), "水务集团");
        tap(open(ResourceListActivity.class), Arrays.asList("城区供水所", "郊区供水所", "集团大门"), "城区供水所");
        tap(open(ResourceListActivity.class), Arrays.asList("第一水厂", "第二水厂"), "第二水厂");
        Activity region = open(ResourceListActivity.class);
        // A region without resources shows the no-data toast, leaves the list empty and closes the
        // wait dialog.
        until(() -> ShadowToast.showedToast("暂无数据"));
        assertEquals(0, list(region).getAdapter().getCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
