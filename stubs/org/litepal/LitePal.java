// Stand-in for LitePal 1.x (org.litepal, not served): the entry point that hands the app's Context to the store
// (org.litepal.crud), which opens the database described in assets/litepal.xml on first use.
package org.litepal;

import android.content.Context;

public class LitePal {

    private static Context context;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }
}
