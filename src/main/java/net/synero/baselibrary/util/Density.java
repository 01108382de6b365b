/*
 * Rescales density values so that 360 dp spans the current screen width, writing them into both
 * the application's and the activity's DisplayMetrics. The first call records the original density
 * and font scale. A registered callback keeps the font scale current for later calls.
 */
package net.synero.baselibrary.util;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

/**
 * 屏幕适配类，以360dp屏幕宽度为基准修改Application和Activity的DisplayMetrics
 */
public class Density {
    private static float baseDensity = 0;
    private static float baseScaledDensity = 0;

    public static void adaptDensity(@NonNull final Activity activity, @NonNull final Application application) {
        DisplayMetrics appDm = application.getResources().getDisplayMetrics();

        // A baseDensity of 0 marks the first call. The originals must be read here, before they
        // are overwritten below, because later calls would see the adapted values.
        if (baseDensity == 0) {
            baseDensity = appDm.density;
            baseScaledDensity = appDm.scaledDensity;
            application.registerComponentCallbacks(new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    if (newConfig != null && newConfig.fontScale > 0) {
                        baseScaledDensity = application.getResources().getDisplayMetrics().scaledDensity;
                    }
                }

                @Override
                public void onLowMemory() {

                }
            });
        }

        float targetDensity = appDm.widthPixels / 360f;
        // Example: a screen 1080 px wide gives density 3.0 and densityDpi 480. With originals of
        // 2.75 and 3.025, the font ratio of 1.1 sets scaledDensity to 3.3.
        float targetScaledDensity = baseScaledDensity / baseDensity * targetDensity;
        int targetDensityDpi = (int) (160 * targetDensity);

        appDm.density = targetDensity;
        appDm.scaledDensity = targetScaledDensity;
        appDm.densityDpi = targetDensityDpi;

        DisplayMetrics activityDm = activity.getResources().getDisplayMetrics();
        activityDm.density = targetDensity;
        activityDm.scaledDensity = targetScaledDensity;
        activityDm.densityDpi = targetDensityDpi;
    }
}
