/*
 * Uploads locally cached GIS records and then patrol points on the IntentService worker thread,
 * one pass for each delivered intent.
 */
package net.synero.waterstandardization.service;

import android.app.IntentService;
import android.content.Intent;

import net.synero.baselibrary.util.LitePalDeal;

/**
 * 在后台尝试上传缓存数据的服务
 */
public class UploadCacheService extends IntentService {
    /**
     * The system creates the service through this no-argument constructor.
     */
    public UploadCacheService() {
        super("UploadService");
    }

    public UploadCacheService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LitePalDeal.uploadGisInfos(this);
        LitePalDeal.uploadPatrolPoints(this);
    }
}
