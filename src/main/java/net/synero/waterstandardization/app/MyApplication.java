package net.synero.waterstandardization.app;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.alibaba.android.arouter.launcher.ARouter;

import net.synero.baselibrary.util.Utils;

import org.litepal.LitePal;

/**
 * 应用入口
 * Holds the app instance that presenters use as a Context, and starts what the libraries need
 * before the first screen: ARouter, LitePal and the global context of the util classes.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Logging and debug mode must be switched on before init, and only in debuggable builds.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            ARouter.openLog();
            ARouter.openDebug();
        }
        ARouter.init(this);
        LitePal.initialize(this);
        Utils.init(this);
    }
}
