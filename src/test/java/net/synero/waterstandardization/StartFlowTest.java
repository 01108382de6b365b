package net.synero.waterstandardization;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import net.synero.baselibrary.util.SPUtils;
import net.synero.login.LoginActivity;
import net.synero.waterstandardization.main.MainActivity;
import net.synero.waterstandardization.service.UploadCacheService;
import net.synero.waterstandardization.start.StartActivity;
import net.synero.web.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start chain: launcher and privacy dialog, login against the stand-in server, main screen. */
public class StartFlowTest extends AppTest {

    @Test
    public void firstStartAgreeLoginAndMain() {
        // On a first start first_open is unset, so StartActivity shows the privacy dialog as a
        // DialogFragment.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        DialogFragment policy = policyDialog(start);
        policy.getDialog().findViewById(R.id.tvOK).performClick();
        // Agreeing stores first_open as false. The default of true is what an unset key reads as.
        assertEquals(false, SPUtils.get(app(), "first_open", true));

        // With nobody logged in, the main screen hands over to LoginActivity.
        open(MainActivity.class);
        LoginActivity login = open(LoginActivity.class);

        Dialog codeDialog = ShadowDialog.getLatestDialog();
        ((TextInputLayout) codeDialog.findViewById(R.id.appCodeWrapper)).getEditText().setText("synero");
        codeDialog.findViewById(R.id.btnOk).performClick();
        // Login must wait until the code dialog has stored APPCODE.
        until(() -> "synero".equals(SPUtils.get(app(), "APPCODE", "")));

        ((TextInputLayout) login.findViewById(R.id.nameWrapper)).getEditText().setText("admin");
        ((TextInputLayout) login.findViewById(R.id.pwdWrapper)).getEditText().setText("admin123");
        ((CheckBox) login.findViewById(R.id.cbAgreePrivacy)).setChecked(true);
        login.findViewById(R.id.btnLogin).performClick();

        MainActivity main = open(MainActivity.class);
        assertEquals("1001", SPUtils.get(app(), "USERID", ""));
        GridView menu = (GridView) main.findViewById(R.id.gdvMenu);
        // Admin's served menu has more than three entries in the grid.
        assertTrue(menu.getAdapter().getCount() > 3);
    }

    /** The privacy dialog the first start shows. */
    static DialogFragment policyDialog(StartActivity start) {
        // Returns the last DialogFragment among the activity's fragments, or null when there is
        // none.
        DialogFragment policy = null;
        for (Fragment f : start.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                policy = (DialogFragment) f;
            }
        }
        return policy;
    }

    @Test
    public void firstStartRefuseClosesTheApp() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Presses cancel in the privacy dialog.
        policyDialog(start).getDialog().findViewById(R.id.tvCancel).performClick();

        assertTrue(start.isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());
        // Refusing writes nothing: first_open is still unset, so the default true comes back.
        assertEquals(true, SPUtils.get(app(), "first_open", true));
    }

    @Test
    public void policyLinkOpensWebPage() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        TextView content = (TextView) policyDialog(start).getDialog().findViewById(R.id.tvContent);
        Spanned text = (Spanned) content.getText();
        // Clicks the first ClickableSpan that is not a plain URLSpan, and no further spans.
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (!(span instanceof URLSpan)) {
                span.onClick(content);
                break;
            }
        }

        Intent web = nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // WebActivity gets the agreement page's address in URL and its title in NAME.
        assertEquals("http://update.example:47089/page/agreement", web.getStringExtra("URL"));
        assertEquals("用户协议", web.getStringExtra("NAME"));
        // Following the link leaves the start screen open.
        assertFalse(start.isFinishing());
    }

    @Test
    public void laterStartWithAutoLoginGoesStraightToMain() {
        // An auto-login session for xcy is set up first. Its own log entry and started services
        // are cleared, so only those of the next start remain.
        LoginTest.logIn("xcy", "xcy123", true);
        until(() -> StandInServer.LOGS.size() == 1);
        StandInServer.LOGS.clear();
        shadowOf(app()).clearStartedServices();

        // StartActivity opens MainActivity directly, with no privacy dialog or login screen in
        // between.
        Robolectric.buildActivity(StartActivity.class).setup();
        MainActivity main = open(MainActivity.class);

        until(() -> StandInServer.LOGS.size() == 1);
        Map<String, String> log = StandInServer.LOGS.get(0);
        // The single log comes from this start. It names user 1002, and its content mentions the
        // account xcy.
        assertEquals("1002", log.get("createuserid"));
        assertTrue(log.get("lcontent").contains("xcy"));
        // The first service started after the clear is the upload service.
        assertEquals(UploadCacheService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertFalse(main.isFinishing());
        // No further screen, such as login, is started after the main screen.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
