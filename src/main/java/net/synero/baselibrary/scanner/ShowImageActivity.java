/*
 * Shows the images of a report's annexes in a ViewPager, one zoomable PhotoView per page, loading
 * each with Glide. The "ANNEX_STR" extra is a JSONArray of {head, annex_path, annex_type}, and an
 * image's URL is head + annex_path; "POSITION" is the page to start on.
 */
package net.synero.baselibrary.scanner;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import net.synero.baselibrary.widget.photoview.PhotoView;
import net.synero.ws_baselibrary.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ShowImageActivity extends AppCompatActivity {

    /**
     * This list is filled once in onCreate before the adapter is set, and the adapter reads it for
     * its count and URLs.
     */
    private final List<String> imageUrls = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanner_show_image);
        String annexStr = getIntent().getStringExtra("ANNEX_STR");
        // A missing or unreadable list leaves the pager empty.
        if (annexStr != null) {
            try {
                // Only this constructor can throw, since the opt calls below do not. A parse error
                // therefore leaves the list empty.
                JSONArray annexes = new JSONArray(annexStr);
                for (int i = 0; i < annexes.length(); i++) {
                    // An entry that is not an object is skipped, so the following entries move up
                    // one page, and POSITION counts pages, not JSON entries.
                    JSONObject annex = annexes.optJSONObject(i);
                    if (annex != null) {
                        // optString gives "" for a missing key, so a missing head leaves only the
                        // path. annex_type is not read, so every annex becomes a page.
                        imageUrls.add(annex.optString("head") + annex.optString("annex_path"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.vpImages);
        viewPager.setAdapter(new ImagePagerAdapter());
        // ViewPager clamps a POSITION beyond the list to the last page.
        viewPager.setCurrentItem(getIntent().getIntExtra("POSITION", 0));
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's object is its PhotoView, so a view matches only the object it was
            // returned as.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(ShowImageActivity.this);
            photoView.enable();
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Glide.with(activity) ties the load to this activity's lifecycle.
            // DiskCacheStrategy.ALL keeps both the source and the resized image on disk.
            Glide.with(ShowImageActivity.this).load(imageUrls.get(position)).fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL).into(photoView);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Clearing first cancels any pending load into the view before the pager drops it.
            Glide.clear((View) object);
            container.removeView((View) object);
        }
    }
}
