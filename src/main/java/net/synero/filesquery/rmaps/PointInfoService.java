/*
 * Declares an IntentService whose onHandleIntent is empty, so any intent it receives does no work.
 */
package net.synero.filesquery.rmaps;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

public class PointInfoService extends IntentService {

    protected PointInfoService() {
        super(null);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

    }
}
