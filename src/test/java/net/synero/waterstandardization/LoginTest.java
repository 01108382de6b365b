/*
 * Static helpers walk through first start, the policy dialog, the main screen and the login
 * screen, and logIn chains them into a full login that returns MainActivity. An app code has to be
 * stored under APPCODE before user and password are submitted, so each login path waits on that
 * preference first. Tests check a rejected password, empty fields marked on their TextInputLayout,
 * and an empty or unknown app code that keeps the dialog open and stores nothing.
 */
package net.synero.waterstandardization;

import android.app.Dialog;
import android.support.design.widget.TextInputLayout;
import android.widget.CheckBox;
import android.widget.EditText;

import net.synero.baselibrary.util.SPUtils;
import net.synero.login.LoginActivity;
import net.synero.waterstandardization.main.MainActivity;
import net.synero.waterstandardization.start.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The login screen against the stand-in server: app code, wrong password, empty fields. */
public class LoginTest extends AppTest {

    /** The login screen as a user first meets it: first start, agree, then the main screen sends a user who is not logged in there. */
    static LoginActivity openLogin() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // StartFlowTest.policyDialog gives the start screen's policy dialog; pressing its tvOK
        // agrees to it.
        StartFlowTest.policyDialog(start).getDialog().findViewById(R.id.tvOK).performClick();
        open(MainActivity.class);
        return open(LoginActivity.class);
    }

    static EditText field(Object wrapper) {
        // Each input sits in a TextInputLayout; the wrapper is passed as findViewById returns it
        // and is cast here.
        return ((TextInputLayout) wrapper).getEditText();
    }

    /** Types an app code into the app-code dialog the login screen has open and submits it. */
    static Dialog submitCode(String code) {
        // Takes the newest dialog, so the app-code dialog must be the latest one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        field(dialog.findViewById(R.id.appCodeWrapper)).setText(code);
        dialog.findViewById(R.id.btnOk).performClick();
        return dialog;
    }

    /** Fills in user and password, ticks the privacy box and presses login. */
    static void submitLogin(LoginActivity login, String user, String pwd) {
        field(login.findViewById(R.id.nameWrapper)).setText(user);
        field(login.findViewById(R.id.pwdWrapper)).setText(pwd);
        ((CheckBox) login.findViewById(R.id.cbAgreePrivacy)).setChecked(true);
        login.findViewById(R.id.btnLogin).performClick();
    }

    /** Logs in through the app's own login screen (app code "synero") and returns the main screen it opens. */
    static MainActivity logIn(String user, String pwd, boolean autoLogin) {
        LoginActivity login = openLogin();
        submitCode("synero");
        // Waits until APPCODE is stored, which shows the code was accepted before the credentials
        // are sent.
        until(() -> "synero".equals(SPUtils.get(app(), "APPCODE", "")));
        ((CheckBox) login.findViewById(R.id.cbAutoLogin)).setChecked(autoLogin);
        submitLogin(login, user, pwd);
        return open(MainActivity.class);
    }

    @Test
    public void wrongPasswordShowsErrorAndClearsPassword() {
        LoginActivity login = openLogin();
        submitCode("synero");
        until(() -> "synero".equals(SPUtils.get(app(), "APPCODE", "")));

        submitLogin(login, "admin", "admin12");

        String error = app().getString(R.string.login_user_or_pwd_error);
        until(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        // A rejected login empties the password field, stores no USERID and keeps the login
        // screen.
        assertEquals("", field(login.findViewById(R.id.pwdWrapper)).getText().toString());
        assertEquals("", SPUtils.get(app(), "USERID", ""));
        assertTrue(!login.isFinishing());
    }

    @Test
    public void emptyUserOrPasswordMarksTheField() {
        LoginActivity login = openLogin();
        submitCode("synero");
        until(() -> "synero".equals(SPUtils.get(app(), "APPCODE", "")));
        TextInputLayout name = (TextInputLayout) login.findViewById(R.id.nameWrapper);
        TextInputLayout pwd = (TextInputLayout) login.findViewById(R.id.pwdWrapper);

        submitLogin(login, "", "admin123");
        // Fields are checked one at a time: with an empty user only the name wrapper gets an
        // error, and the password is not flagged.
        assertEquals(app().getString(R.string.login_username_not_null), String.valueOf(name.getError()));
        assertNull(pwd.getError());

        submitLogin(login, "admin", "");
        assertEquals(app().getString(R.string.login_password_not_null), String.valueOf(pwd.getError()));
        assertEquals("", SPUtils.get(app(), "USERID", ""));
    }

    @Test
    public void appCodeDialogRejectsEmptyAndUnknownCode() {
        openLogin();
        Dialog dialog = submitCode("");
        TextInputLayout code = (TextInputLayout) dialog.findViewById(R.id.appCodeWrapper);
        // An empty code is rejected at once, with the error shown on the code's wrapper and no
        // request awaited.
        assertEquals(app().getString(R.string.login_appcode_not_null), String.valueOf(code.getError()));

        submitCode("nosuchcode");
        String error = app().getString(R.string.login_config_error);
        until(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        // The same dialog stays open for an unknown code, and neither APPCODE nor APPCONFIG is
        // stored.
        assertTrue(dialog.isShowing());
        assertEquals("", SPUtils.get(app(), "APPCODE", ""));
        assertEquals("", SPUtils.get(app(), "APPCONFIG", ""));
    }
}
