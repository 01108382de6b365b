package net.synero.waterstandardization;

import android.content.pm.PackageInfo;

import net.synero.waterstandardization.app.MyApplication;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The host's part of ARouter's route discovery: on a device ARouter scans the APK's dex files for its
 * generated classes; Robolectric has no dex, so this writes ARouter's own route cache before
 * MyApplication.onCreate calls ARouter.init.
 */
public class TestApp extends MyApplication {

    @Override
    public void onCreate() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            String root = "com.alibaba.android.arouter.routes.ARouter$$";
            getSharedPreferences("SP_AROUTER_CACHE", MODE_PRIVATE).edit()
                    .putStringSet("ROUTER_MAP", new HashSet<>(Arrays.asList(root + "Root$$app",
                            root + "Providers$$app", root + "Interceptors$$app",
                            root + "Root$$arouterapi", root + "Providers$$arouterapi")))
                    .putString("LAST_VERSION_NAME", info.versionName)
                    .putInt("LAST_VERSION_CODE", info.versionCode)
                    .commit();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
