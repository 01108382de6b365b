/*
 * Shows one image in a PhotoView, loading it with Glide from the "url" extra of the launching
 * intent and keeping it in Glide's disk cache.
 */
package net.synero.filesquery.licinfo.licimagescanner;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import net.synero.filesquery.R;
import net.synero.baselibrary.widget.photoview.PhotoView;

public class LicShowImageActivity extends AppCompatActivity{

    String imageUrl;
    PhotoView photoView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fq_lic_showimage);
        photoView = (PhotoView) findViewById(R.id.photoView);
        photoView.enable();
        Intent intent = getIntent();
        // Without an intent nothing is loaded and the view stays empty.
        if(intent != null) {
            imageUrl = intent.getStringExtra("url");
            // DiskCacheStrategy.ALL keeps both the source and the transformed image on disk, so
            // reopening the same URL can skip the network.
            Glide.with(this).load(imageUrl).error(R.mipmap.image_error).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(photoView);
        }
    }

}
