/*
 * Forwards to the "/login/common" route through ARouter and finishes at once, so it never sets a
 * layout or shows a screen of its own.
 */
package net.synero.waterstandardization.uri;

import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;

import net.synero.baselibrary.base.BaseActivity;

public class UriActivity extends BaseActivity {

    @Override
    public void initComponent() {
        ARouter.getInstance().build("/login/common").navigation(this);
        finish();
    }

    @Override
    public void initData() {

    }

    @Override
    public void onAfterInit(Bundle savedInstanceState) {

    }
}
