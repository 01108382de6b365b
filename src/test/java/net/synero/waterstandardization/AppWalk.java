/*
 * Runs the app's first-start path as one test, driving each screen with AppTest's helpers and
 * logging it through print. walk follows the app's own order: the policy dialog on StartActivity
 * is accepted before MainActivity starts, MainActivity then starts LoginActivity, and the app code
 * is stored before the user name and password are sent. print dumps a screen's shown texts, an
 * open dialog's texts and the last URL each WebView loaded. webViews finds those WebViews by
 * walking the view tree.
 */
package net.synero.waterstandardization;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import net.synero.baselibrary.util.SPUtils;
import net.synero.login.LoginActivity;
import net.synero.waterstandardization.main.MainActivity;
import net.synero.waterstandardization.start.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (mvn -q test -Dtest=AppWalk): starts the stand-in server, runs the app from its
 * launcher activity, agrees to the privacy policy, enters the app code, logs in as admin and reaches the main
 * screen, printing each screen it reaches with its visible texts.
 */
public class AppWalk extends AppTest {

    private static void print(Activity screen, Dialog dialog) {
        System.out.println("== " + screen.getClass().getSimpleName() + ": "
                + String.join(" | ", texts(screen.getWindow().getDecorView())));
        // A dialog that was created but closed again is left out; callers with no dialog pass
        // null.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   dialog: " + String.join(" | ", texts(dialog.getWindow().getDecorView())));
        }
        for (WebView web : webViews(screen.getWindow().getDecorView())) {
            System.out.println("   web page: " + shadowOf(web).getLastLoadedUrl());
        }
    }

    private static List<WebView> webViews(View root) {
        List<WebView> out = new ArrayList<>();
        // Depth-first, so WebViews come out in tree order; the search does not look inside a
        // WebView it has found.
        if (root instanceof WebView) {
            out.add((WebView) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(webViews(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    @Test
    public void walk() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // Fails early if the manifest's launcher entry is not StartActivity.
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        DialogFragment policy = StartFlowTest.policyDialog(start);
        print(start, policy.getDialog());
        // Accepting the policy is what lets StartActivity go on to start MainActivity.
        policy.getDialog().findViewById(R.id.tvOK).performClick();

        print(open(MainActivity.class), null);

        LoginActivity login = open(LoginActivity.class);
        print(login, ShadowDialog.getLatestDialog());
        LoginTest.submitCode("synero");
        // The code is stored only once the server has answered, so the test waits for it before
        // logging in.
        until(() -> "synero".equals(SPUtils.get(app(), "APPCODE", "")));
        print(login, null);
        LoginTest.submitLogin(login, "admin", "admin123");

        MainActivity main = open(MainActivity.class);
        print(main, null);
        // The stored USERID 1001 shows the admin login finished.
        assertEquals("1001", SPUtils.get(app(), "USERID", ""));
        assertFalse(main.isFinishing());
    }
}
