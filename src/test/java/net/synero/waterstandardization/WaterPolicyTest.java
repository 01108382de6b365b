/*
 * Drives the water-policy patrol screens under Robolectric and checks the data that StandInServer
 * stores. Most tests open the patrol map through ARouter with the served "szxc" app entry, build
 * the LocationService the map started, and feed it GPS fixes by calling onLocationChanged
 * directly. Helpers start a patrol, open the case screen, take a photo through the action sheet
 * and a faked camera result, and tap rows of the person tree. The assertions read the patrols,
 * cases and annexes kept in StandInServer.data(); timed work such as the half-minute track upload
 * is reached by idling the main looper.
 */
package net.synero.waterstandardization;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.amap.api.location.AMapLocation;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.synero.baselibrary.common.MsgEvent;
import net.synero.baselibrary.service.LocationService;
import net.synero.waterpolicy.CaseUploadActivity;
import net.synero.waterpolicy.MediaRecyclerViewAdapter;
import net.synero.waterpolicy.WaterPolicyActivity;
import net.synero.waterpolicy.person.PersonActivity;
import net.synero.waterpolicy.person.PersonRecyclerViewAdapter;
import net.synero.waterstandardization.common.Module;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Water policy patrol, menu "szxc": map patrol with its track, case report, verifier tree. */
public class WaterPolicyTest extends AppTest {

    /** Opens the patrol map as the main menu does: ARouter with the served "szxc" item as MODULECONFIG. */
    private static WaterPolicyActivity openPatrol() {
        // The user id is put before the map opens, and
        // patrolUploadsTrackEveryHalfMinuteAndAtTheEnd expects the patrol's u_id to equal it.
        put("USERID", "1001");
        String item = null;
        // Scans the served APPS list for the entry whose APPCODE is szxc and keeps its whole JSON
        // text; if none matches, item stays null and MODULECONFIG is passed as null.
        for (JsonElement a : StandInServer.data().getAsJsonObject("apps").getAsJsonObject("synero")
                .getAsJsonObject("config").getAsJsonArray("APPS")) {
            if (a.getAsJsonObject().get("APPCODE").getAsString().equals("szxc")) item = a.toString();
        }
        // The permission is granted before the map opens, and locationService() then expects the
        // map to have started LocationService.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ARouter.getInstance().build(Module.routePaths.get("szxc")).withString("MODULECONFIG", item)
                .withString("APPCODE", "szxc").navigation();
        WaterPolicyActivity a = open(WaterPolicyActivity.class);
        // The title check confirms that the map opened with the szxc configuration.
        assertEquals("双随机巡查", ((TextView) a.findViewById(R.id.topTitle)).getText().toString());
        return a;
    }

    /** The location service the map started, as the system creates it. */
    private static LocationService locationService() {
        // Robolectric queues started services instead of creating them, so each call takes the
        // next intent and builds the service from it. patrolKeepsUploadingAfterTheMapIsRecreated
        // calls this once before recreation so that the second call reads the new map's intent.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(LocationService.class, started).create().get();
    }

    /** A GPS fix as the AMap location client hands it to the service's listener. */
    private static void fix(LocationService service, double lat, double lng) {
        // Builds an Android Location with 8 m accuracy and the current time, wraps it in an
        // AMapLocation of GPS type, and delivers it to the service on the caller's thread.
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(lat);
        gps.setLongitude(lng);
        gps.setAccuracy(8f);
        gps.setTime(System.currentTimeMillis());
        AMapLocation f = new AMapLocation(gps);
        f.setLocationType(AMapLocation.LOCATION_TYPE_GPS);
        // This address is what the case screen shows in tvPos and uploads as uplod_address.
        f.setAddress("城东路1号");
        service.onLocationChanged(f);
    }

    /** Starts a patrol from the map's button; returns the server's record of it. */
    private static JsonObject startPatrol(WaterPolicyActivity a) {
        Button start = (Button) a.findViewById(R.id.btnStartOrFinish);
        start.performClick();
        // Waits for the button to switch to its finish label, so the patrols array read next
        // already holds the record of this start.
        until(() -> start.getText().toString().equals("结束巡查"));
        JsonArray patrols = StandInServer.data().getAsJsonArray("patrols");
        // The new patrol is the last element. The tests later wait on this same object's gis and
        // patrol_endtime, expecting the server's updates to show on it.
        return patrols.get(patrols.size() - 1).getAsJsonObject();
    }

    private static CaseUploadActivity openCase(WaterPolicyActivity map) {
        map.findViewById(R.id.btnCaseUpload).performClick();
        CaseUploadActivity c = open(CaseUploadActivity.class);
        Spinner types = (Spinner) c.findViewById(R.id.illegalTypeSpinner);
        // Waiting for all three served types ensures that the list has loaded before a test
        // selects a position.
        until(() -> types.getAdapter() != null && types.getAdapter().getCount() == 3);
        return c;
    }

    /** Takes a photo for the panel of this photo button: the sheet's first item, then the camera's result. */
    private static void takePhoto(CaseUploadActivity c, View photoButton, RecyclerView list) throws IOException {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int before = list.getAdapter().getItemCount();
        // The button opens the action sheet, and item 0 is chosen. The test expects this to start
        // the image-capture intent that is read next.
        photoButton.performClick();
        ((ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class))
                .performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(c).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No camera runs, so the test writes a 24x24 PNG to the output URI the app asked for and
        // then returns RESULT_OK; the list must then grow by exactly one.
        try (FileOutputStream os = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        shadowOf(c).receiveResult(camera.intent, Activity.RESULT_OK, null);
        until(() -> list.getAdapter().getItemCount() == before + 1);
    }

    /** Taps the tree row showing this text (a department expands, a person is chosen). */
    private static void tap(Activity a, String text) {
        // Waits until the container shows the text, so rows that appear only after an earlier tap
        // has been handled can still be found.
        until(() -> texts(a.findViewById(R.id.container)).contains(text));
        // The match may be a TextView inside a row; the loop below climbs to the nearest ancestor
        // with a click listener.
        View v = find(a.findViewById(R.id.container), text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        // Runs the work the click posted, so the next tap sees the updated tree.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search in child order. A Class argument matches a view of exactly that class
     * (not a subclass), whether shown or not. A String matches a shown TextView whose text equals
     * it. Returns the first match, or null.
     */
    protected static View find(View root, Object textOrClass) {
        if (textOrClass.equals(root.getClass()) || root instanceof TextView && root.isShown()
                && ((TextView) root).getText().toString().equals(textOrClass)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), textOrClass);
            if (v != null) return v;
        }
        return null;
    }

    /** Keeps the events the app posts, by tag. */
    public static class Inbox {
        /**
         * Keeps one event per tag, so a later event with the same tag replaces the earlier one.
         */
        final Map<String, MsgEvent> got = new HashMap<>();

        @Subscribe
        public void on(MsgEvent e) {
            got.put(e.getTag(), e);
        }
    }

    private static JsonArray cases() {
        JsonObject wp = StandInServer.data().getAsJsonObject("waterPolicy");
        // The waterPolicy object has no cases array until the first case is stored, so an empty
        // array stands for zero cases.
        return wp.has("cases") ? wp.getAsJsonArray("cases") : new JsonArray();
    }

    private static String latestDialogText() {
        // Joins all texts of the latest dialog with "|", so a contains check can find a message
        // anywhere in it.
        return String.join("|", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    @Test
    public void patrolUploadsTrackEveryHalfMinuteAndAtTheEnd() {
        WaterPolicyActivity a = openPatrol();
        // Before a patrol starts, the case button shows a prompt dialog. Confirming it must start
        // no activity.
        a.findViewById(R.id.btnCaseUpload).performClick();
        assertTrue(latestDialogText().contains("请先开始巡查"));
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        assertNull(shadowOf(app()).getNextStartedActivity());
        LocationService service = locationService();
        // This fix comes before the start, and the first uploaded point checked below is the next
        // fix, so the test expects points from before the start to be left out of the track.
        fix(service, 30.27, 120.15);

        JsonObject patrol = startPatrol(a);
        assertEquals("1001", patrol.get("u_id").getAsString());
        fix(service, 30.271, 120.151);
        fix(service, 30.272, 120.152);
        // Advancing 30 seconds triggers the periodic upload of the two fixes taken since the
        // start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        fix(service, 30.273, 120.153); // while the half-minute upload is under way
        // Exactly two points are expected: the fix sent during the upload must not join that
        // batch.
        until(() -> patrol.getAsJsonArray("gis").size() == 2);
        JsonObject first = patrol.getAsJsonArray("gis").get(0).getAsJsonObject();
        assertEquals(30.271, first.get("lttd").getAsDouble(), 1e-9);
        assertEquals(120.151, first.get("lgtd").getAsDouble(), 1e-9);

        // Pressing back during a patrol shows a warning and must leave the map open.
        a.onBackPressed();
        assertTrue(latestDialogText().contains("巡查尚未结束，请先结束巡查"));
        assertFalse(a.isFinishing());

        a.findViewById(R.id.btnStartOrFinish).performClick();
        until(() -> patrol.has("patrol_endtime"));
        // Ending the patrol uploads what is left, taking gis from 2 to 3, so the fix sent during
        // the half-minute upload is not lost.
        assertEquals(3, patrol.getAsJsonArray("gis").size());
        assertTrue(a.isFinishing());
        assertEquals("巡查已结束", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void caseWithPhotoAndVerifierFromTheTree() throws IOException {
        WaterPolicyActivity map = openPatrol();
        LocationService service = locationService();
        JsonObject patrol = startPatrol(map);
        CaseUploadActivity c = openCase(map);
        ((Spinner) c.findViewById(R.id.illegalTypeSpinner)).setSelection(1, false);
        // The fix arrives after the case screen has opened, and its address must still reach
        // tvPos.
        fix(service, 30.27, 120.15);
        assertEquals("城东路1号", ((TextView) c.findViewById(R.id.tvPos)).getText().toString());
        ((EditText) c.findViewById(R.id.etIllegalDetail)).setText("河边私设排污口");
        takePhoto(c, c.findViewById(R.id.imgPhoto), (RecyclerView) c.findViewById(R.id.recFileList));

        // btnSetting opens the person tree. The two department taps expand it, and the tap on a
        // person chooses that person and must close the tree.
        c.findViewById(R.id.btnSetting).performClick();
        PersonActivity tree = open(PersonActivity.class);
        tap(tree, "市水务局");
        tap(tree, "执法大队");
        tap(tree, "王审核");
        assertTrue(tree.isFinishing());

        c.findViewById(R.id.btnSubmit).performClick();
        until(() -> cases().size() == 1);
        JsonObject k = cases().get(0).getAsJsonObject();
        // The case is linked to the patrol by wid. verify_uid is the person chosen in the tree,
        // and spinner position 1 is uploaded as type "2".
        assertEquals(patrol.get("patrol_id").getAsString(), k.get("wid").getAsString());
        assertEquals("1003", k.get("verify_uid").getAsString());
        assertEquals("2", k.get("illegal_type").getAsString());
        assertEquals("河边私设排污口", k.get("illegal_content").getAsString());
        assertEquals("城东路1号", k.get("uplod_address").getAsString());
        assertEquals("30.27", k.get("lttd_origin").getAsString());
        assertEquals("0", k.get("is_handle").getAsString());
        // The photo taken in the main panel is listed in illegal_aids, and the handling list stays
        // empty.
        assertEquals("[1]", k.get("illegal_aids").toString());
        assertEquals("[]", k.get("handle_aids").toString());
        assertTrue(StandInServer.data().getAsJsonArray("annexes").get(0).getAsJsonObject().get("name").getAsString().endsWith(".png"));
        until(c::isFinishing);
        assertEquals("上报成功", ShadowToast.getTextOfLatestToast());

        // Ends the patrol so that it is not left running.
        map.findViewById(R.id.btnStartOrFinish).performClick();
        until(() -> patrol.has("patrol_endtime"));
    }

    @Test
    public void treeNestsTheFlatListWithoutTheAskingUser() {
        put("USERID", "1001");
        // Opens the tree directly with the tag under which its choice is posted and the server
        // root URL.
        Intent intent = new Intent(app(), PersonActivity.class).putExtra("MSG_KEY", "MSG_SZXC_PERSON")
                .putExtra("ROOT_URL", StandInServer.data().get("base").getAsString());
        PersonActivity tree = Robolectric.buildActivity(PersonActivity.class, intent).setup().get();
        tap(tree, "市水务局");
        // After the root is expanded, only the first level shows. Expanding both departments below
        // puts each person under their own department.
        assertEquals(Arrays.asList("市水务局", "执法大队", "巡查科"), texts(tree.findViewById(R.id.container)));
        tap(tree, "巡查科");
        tap(tree, "执法大队");
        // User 1001 does not appear among the people, because the asking user is left out of the
        // tree.
        assertEquals(Arrays.asList("市水务局", "执法大队", "王审核", "巡查科", "李巡查"), texts(tree.findViewById(R.id.container)));
        Inbox inbox = new Inbox();
        MsgEvent.register(inbox);
        tap(tree, "李巡查");
        MsgEvent.unregister(inbox);
        // The choice reaches subscribers as a MsgEvent with the given tag, carrying a JSONObject
        // whose origin_id is 1002.
        assertEquals("1002", ((JSONObject) inbox.got.get("MSG_SZXC_PERSON").get("PERSON")).optString("origin_id"));
        assertTrue(tree.isFinishing());

        put("USERID", "9999");
        // With user 9999, the tree is expected to stay empty and show a toast instead.
        PersonActivity empty = Robolectric.buildActivity(PersonActivity.class, intent).setup().get();
        until(() -> "暂无人员".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Collections.emptyList(), texts(empty.findViewById(R.id.container)));
    }

    @Test
    public void submitNeedsVerifierUnlessHandledAndAPosition() throws IOException {
        WaterPolicyActivity map = openPatrol();
        LocationService service = locationService();
        startPatrol(map);
        CaseUploadActivity c = openCase(map);
        // With no verifier chosen and the case not handled, submitting opens the person tree
        // instead of uploading.
        c.findViewById(R.id.btnSubmit).performClick();
        assertEquals(PersonActivity.class.getName(), nextStarted().getComponent().getClassName());

        ((CheckBox) c.findViewById(R.id.chbIsDeal)).setChecked(true);
        // The handling panel is reached through the parent of its detail field. It has its own
        // recFileList and a photo button tagged TAG_DEAL.
        ViewGroup deal = (ViewGroup) c.findViewById(R.id.etCaseDealDetail).getParent();
        ((EditText) deal.findViewById(R.id.etCaseDealDetail)).setText("已责令拆除");
        takePhoto(c, deal.findViewWithTag("TAG_DEAL"), (RecyclerView) deal.findViewById(R.id.recFileList));
        c.findViewById(R.id.btnSubmit).performClick();
        // With no fix yet, the submission is refused with a toast, and nothing is stored.
        until(() -> "尚未获取到位置，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, cases().size());

        fix(service, 30.27, 120.15);
        c.findViewById(R.id.btnSubmit).performClick();
        until(() -> cases().size() == 1);
        JsonObject k = cases().get(0).getAsJsonObject();
        // A handled case is uploaded without a verifier, and its photo is listed only in
        // handle_aids.
        assertEquals("1", k.get("is_handle").getAsString());
        assertEquals("", k.get("verify_uid").getAsString());
        assertEquals("已责令拆除", k.get("handle_content").getAsString());
        assertEquals("[]", k.get("illegal_aids").toString());
        assertEquals("[2]", k.get("handle_aids").toString());
    }

    @Test
    public void patrolKeepsUploadingAfterTheMapIsRecreated() {
        WaterPolicyActivity a = openPatrol();
        // Takes the first map's service intent so that the call after recreate reads the intent
        // from the recreated map.
        locationService();
        JsonObject patrol = startPatrol(a);
        a.recreate(); // e.g. the device is turned
        shadowOf(Looper.getMainLooper()).idle();
        LocationService service = locationService();
        fix(service, 30.271, 120.151);
        // The half-minute upload must still happen after recreation and carry the one fix sent to
        // the new service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        until(() -> patrol.getAsJsonArray("gis").size() == 1);
    }

    @Test
    public void recreatedCaseScreenWithoutVerifierStillAsksForOne() {
        WaterPolicyActivity map = openPatrol();
        startPatrol(map);
        map.findViewById(R.id.btnCaseUpload).performClick();
        // The case screen is built from the intent the map started and then recreated, so the
        // submit below runs on a new instance that never had a verifier.
        ActivityController<CaseUploadActivity> screen = Robolectric.buildActivity(CaseUploadActivity.class, nextStarted()).setup();
        screen.recreate();
        screen.get().findViewById(R.id.btnSubmit).performClick();
        assertEquals(PersonActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void caseWhenNoTypeIsListedIsRefused() {
        // An empty type list is served. The case is marked handled and a fix is given, so the
        // missing type is the only reason left for the submission to fail.
        StandInServer.data().getAsJsonObject("waterPolicy").add("illegal_types", new JsonArray());
        WaterPolicyActivity map = openPatrol();
        LocationService service = locationService();
        startPatrol(map);
        map.findViewById(R.id.btnCaseUpload).performClick();
        CaseUploadActivity c = open(CaseUploadActivity.class);
        until(() -> ((Spinner) c.findViewById(R.id.illegalTypeSpinner)).getAdapter() != null);
        ((CheckBox) c.findViewById(R.id.chbIsDeal)).setChecked(true);
        fix(service, 30.27, 120.15);
        c.findViewById(R.id.btnSubmit).performClick();
        // A failed upload must keep the case screen open and store no case.
        until(() -> "上报失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, cases().size());
        assertFalse(c.isFinishing());
    }

    @Test
    public void deleteTappedAgainOnARowBeingRemovedRemovesNoOtherFile() throws IOException {
        WaterPolicyActivity map = openPatrol();
        startPatrol(map);
        CaseUploadActivity c = openCase(map);
        RecyclerView list = (RecyclerView) c.findViewById(R.id.recFileList);
        for (int i = 0; i < 3; i++) takePhoto(c, c.findViewById(R.id.imgPhoto), list);
        List<String> files = ((MediaRecyclerViewAdapter) list.getAdapter()).getItems();
        List<String> taken = new ArrayList<>(files);
        // Deletes row 1 and then row 0. Each delete button is clicked again after the list is laid
        // out once more, while its row is being removed; that second click must remove no other
        // file, leaving only the third photo.
        for (int row : new int[]{1, 0}) {
            shadowOf(Looper.getMainLooper()).idle();
            View delete = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.btnDel);
            delete.performClick();
            shadowOf(Looper.getMainLooper()).idle(); // laid out again
            delete.performClick();
        }
        assertEquals(Collections.singletonList(taken.get(2)), files);
    }

    @Test
    public void personListShowsItsAddEntryWhichOpensThePicker() {
        String root = StandInServer.data().get("base").getAsString();
        // A bare Activity hosts the list, so the adapter is tested apart from the case screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(new PersonRecyclerViewAdapter(root));
        host.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        // With no persons added, the adapter's only row is the add entry.
        assertEquals(Collections.singletonList("添加"), texts(list));
        list.getChildAt(0).performClick();
        Intent picker = shadowOf(host).getNextStartedActivity();
        assertEquals(PersonActivity.class.getName(), picker.getComponent().getClassName());
        // The picker must receive the same root URL that the adapter was built with.
        assertEquals(root, picker.getStringExtra("ROOT_URL"));
    }
}
