package net.synero.waterstandardization;

import android.app.Dialog;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.GridView;

import net.synero.baselibrary.util.SPUtils;
import net.synero.login.LoginActivity;
import net.synero.waterstandardization.main.MainActivity;
import net.synero.waterstandardization.start.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start chain: launcher and privacy dialog, login against the stand-in server, main screen. */
public class StartFlowTest extends AppTest {

    @Test
    public void firstStartAgreeLoginAndMain() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        DialogFragment policy = null;
        for (Fragment f : start.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                policy = (DialogFragment) f;
            }
        }
        policy.getDialog().findViewById(R.id.tvOK).performClick();
        assertEquals(false, SPUtils.get(app(), "first_open", true));

        open(MainActivity.class);
        LoginActivity login = open(LoginActivity.class);

        Dialog codeDialog = ShadowDialog.getLatestDialog();
        ((TextInputLayout) codeDialog.findViewById(R.id.appCodeWrapper)).getEditText().setText("synero");
        codeDialog.findViewById(R.id.btnOk).performClick();
        until(() -> "synero".equals(SPUtils.get(app(), "APPCODE", "")));

        ((TextInputLayout) login.findViewById(R.id.nameWrapper)).getEditText().setText("admin");
        ((TextInputLayout) login.findViewById(R.id.pwdWrapper)).getEditText().setText("admin123");
        ((CheckBox) login.findViewById(R.id.cbAgreePrivacy)).setChecked(true);
        login.findViewById(R.id.btnLogin).performClick();

        MainActivity main = open(MainActivity.class);
        assertEquals("1001", SPUtils.get(app(), "USERID", ""));
        GridView menu = (GridView) main.findViewById(R.id.gdvMenu);
        assertTrue(menu.getAdapter().getCount() > 3);
    }
}
