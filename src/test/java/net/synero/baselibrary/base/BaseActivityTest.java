/*
 * Robolectric tests of the shared base layer. A bare Screen activity is driven through its
 * lifecycle, services through ServiceController, and results are read from the shadow
 * application's queues of started and stopped intents. Dialog content is checked by walking the
 * dialog's view tree for visible text views and clicking them. Events go through the default
 * EventBus that the code under test also uses.
 */
package net.synero.baselibrary.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.synero.baselibrary.base.mvpbase.presenter.BasePresenter;
import net.synero.baselibrary.common.MsgEvent;
import net.synero.baselibrary.service.LocationService;
import net.synero.baselibrary.service.PlayerMusicService;
import net.synero.baselibrary.service.SoundService;
import net.synero.baselibrary.util.ImageCompressUtil;
import net.synero.baselibrary.widget.dialog.BottomDialog;
import net.synero.baselibrary.widget.dialog.CustomViewDialog;
import net.synero.baselibrary.widget.privacy.PrivacyTextLayout;
import net.synero.waterstandardization.AppTest;
import net.synero.web.WebActivity;
import net.synero.ws_baselibrary.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shared library layer: BaseActivity's sound request reaching a service that starts after it, the base
 * dialogs, the web screen's navigation, the location service's background mode, image compression and the
 * privacy text.
 */
public class BaseActivityTest extends AppTest {

    /** The smallest screen on BaseActivity. */
    public static class Screen extends BaseActivity<BasePresenter> {
        @Override
        public void initComponent() {
            // An empty layout is enough, since the tests call only BaseActivity's own methods.
            setContentView(new FrameLayout(this));
        }

        @Override
        public void initData() {
        }

        @Override
        public void onAfterInit(Bundle savedInstanceState) {
        }
    }

    private static Screen screen() {
        // setup() takes the activity through create, start and resume, so it can show dialogs and
        // start services.
        return Robolectric.buildActivity(Screen.class).setup().get();
    }

    @Test
    public void soundRequestPostedBeforeTheServiceRegistersIsPlayed() {
        // Clears sticky events left on the default bus by other tests, so the service can only
        // find the request posted here.
        EventBus.getDefault().removeAllStickyEvents();
        final List<MediaPlayer> players = new ArrayList<>();
        // Records each MediaPlayer created, so the one the service makes can be inspected.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // what the device reads from the raw file: a playable 1 s sound
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app().getPackageName()
                + "/" + R.raw.choice_proj), new ShadowMediaPlayer.MediaInfo(1000, 0));

        // The request is made before the service exists; the service is created only afterwards
        // from the captured intent.
        screen().startSoundService(R.raw.choice_proj);
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(SoundService.class.getName(), started.getComponent().getClassName());
        ServiceController<SoundService> service = Robolectric.buildService(SoundService.class, started)
                .create().startCommand(0, 1);

        // Waits, through the inherited until, for the first player to be playing.
        until(() -> !players.isEmpty() && players.get(0).isPlaying());
        // The player must be playing the requested raw resource, not just any sound.
        assertEquals(R.raw.choice_proj, shadowOf(players.get(0)).getSourceResId());
        // Destroyed so the service does not outlive the test.
        service.destroy();
    }

    @Test
    public void messageDialogButtonDismisses() {
        Screen screen = screen();
        screen.showMsgDialog("上报成功");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(find(dialog, "上报成功"));
        // The dialog shows the title as well as the message, and its confirm button closes it.
        assertNotNull(find(dialog, "提示"));
        find(dialog, "确定").performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void gpsAndPermissionDialogsLeadToTheirSettings() {
        Screen screen = screen();
        // With the GPS provider on, openGps returns true.
        assertTrue(screen.openGps("请打开GPS"));
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        // With GPS off it returns false and shows a dialog that cannot be cancelled and whose
        // confirm button opens the location settings.
        assertFalse(screen.openGps("请打开GPS"));
        Dialog gps = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(gps).isCancelable());
        assertNotNull(find(gps, "取消"));
        find(gps, "确定").performClick();
        assertFalse(gps.isShowing());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());

        screen.showPermDialog("请允许使用相机");
        Dialog perm = ShadowDialog.getLatestDialog();
        // The permission dialog's confirm button opens this app's details page, addressed by a
        // package URI.
        find(perm, "确定").performClick();
        assertFalse(perm.isShowing());
        Intent settings = shadowOf(app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", app().getPackageName(), null), settings.getData());
    }

    @Test
    public void webPageFollowsLinksOnItsServerOnly() {
        String page = "http://update.example:47089/page/tzgg?user_id=1001";
        WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent(app(), WebActivity.class)
                .putExtra("URL", page).putExtra("NAME", "通知公告")).setup().get();
        WebView view = web.getWebView();
        assertEquals(page, shadowOf(view).getLastLoadedUrl());

        // A link to another host is refused: the last loaded URL stays the original page.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://www.weather.example/today");
        assertEquals(page, shadowOf(view).getLastLoadedUrl());

        String notice = "http://update.example:47089/page/tzgg/12?user_id=1001";
        // A link on the same host and port is loaded into the view.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, notice);
        assertEquals(notice, shadowOf(view).getLastLoadedUrl());
    }

    private static ServiceController<LocationService> locationService() {
        // Earlier starts are cleared so services(true) sees only those started after this point.
        shadowOf(app()).clearStartedServices();
        return Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
    }

    /** Failures of event handlers, which the event bus catches and reports. */
    public static class Failures {
        final List<Throwable> seen = new ArrayList<>();

        @Subscribe
        public void on(SubscriberExceptionEvent e) {
            seen.add(e.throwable);
        }
    }

    @Test
    public void backgroundModeLeftBeforeItWasEnteredIsHandled() {
        ServiceController<LocationService> service = locationService();
        Failures failures = new Failures();
        // Any exception a handler throws is caught by the bus and arrives here, making the list
        // non-empty.
        EventBus.getDefault().register(failures);
        // Leaves background mode without ever having entered it.
        MsgEvent.post(new MsgEvent("MSG_DISABLEBACKGROUNDLOCATION"));
        assertEquals(new ArrayList<Throwable>(), failures.seen);
        service.destroy();
    }

    /** The class names of the services started, or stopped, since the last call. */
    private static List<String> services(boolean started) {
        List<String> names = new ArrayList<>();
        // Each getNext call removes one intent from the shadow's queue, so the loop drains it
        // until null.
        for (Intent i; (i = started ? shadowOf(app()).getNextStartedService() : shadowOf(app()).getNextStoppedService()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void stoppingLocationInBackgroundModeStopsItsMusicService() {
        ServiceController<LocationService> service = locationService();
        MsgEvent.post(new MsgEvent("MSG_ENABLEBACKGROUNDLOCATION"));
        assertTrue(services(true).contains(PlayerMusicService.class.getName()));
        // Empties the stopped queue, so the later check sees only stops that happen after this
        // point.
        services(false);

        MsgEvent.post(new MsgEvent("MSG_STOP_LOCATION"));
        service.destroy();
        // Stopping location and destroying the service must also stop the music service that
        // background mode started.
        assertTrue(services(false).contains(PlayerMusicService.class.getName()));
    }

    @Test
    public void squarePhotoIsScaledDownLikeAnOblongOne() throws Exception {
        File photo = new File(app().getFilesDir(), "square.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes a 4000x4000 square JPEG into the app's files directory.
            Bitmap.createBitmap(4000, 4000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the size of the compressed file; a square photo is
        // expected to come out at 800x800.
        BitmapFactory.decodeFile(ImageCompressUtil.compressImage(app(), photo.getPath()), size);
        assertEquals(800, size.outWidth);
        assertEquals(800, size.outHeight);
    }

    @Test
    public void dialogsMadeWithOnlyAContextShow() {
        Screen screen = screen();
        // Both dialogs are built with only the activity as the context.
        BottomDialog bottom = new BottomDialog(screen);
        bottom.show();
        assertTrue(bottom.isShowing());
        CustomViewDialog custom = new CustomViewDialog(screen);
        custom.show();
        assertTrue(custom.isShowing());
    }

    @Test
    public void privacyTextMadeInCodeTakesItsLinkLater() {
        PrivacyTextLayout privacy = new PrivacyTextLayout(screen());
        privacy.setWebLinkText("我已阅读并同意<a href=\"http://update.example:47089/page/agreement\">《用户协议》</a>");
        // The anchor tag is removed from the text shown, leaving only the visible words.
        assertEquals("我已阅读并同意《用户协议》", text(privacy, R.id.tvPrivacyText));
    }

    /** The shown text view of the dialog with exactly this text, or null. */
    public static TextView find(Dialog dialog, String text) {
        // The search starts at the decor view, so the title, message and buttons are all reached.
        return find(dialog.getWindow().getDecorView(), text);
    }

    private static TextView find(View view, String text) {
        // A view that is not visible is skipped together with its whole subtree, so a hidden
        // button is never found.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares with any CharSequence, spanned text included, and needs an exact
        // match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order; the first match found is returned.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
