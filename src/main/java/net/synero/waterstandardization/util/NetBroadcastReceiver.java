/*
 * On each broadcast it receives, starts UploadCacheService if NetworkUtils reports a connection;
 * while offline the broadcast is ignored.
 */
package net.synero.waterstandardization.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.synero.baselibrary.util.NetworkUtils;
import net.synero.waterstandardization.service.UploadCacheService;

public class NetBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkUtils.isConnected()) {  //如果连接
            Intent it = new Intent(context, UploadCacheService.class);
            context.startService(it);
        }
    }
}
