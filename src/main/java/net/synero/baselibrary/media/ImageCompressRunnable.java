/*
 * Compresses each image path that exists on disk and hands the list of results to an optional
 * listener. Any exception turns the outcome into an error that returns the original paths instead.
 * Both outcomes go through deliver, which posts the callback to the main looper, so the listener
 * runs after run() has returned.
 */
package net.synero.baselibrary.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.synero.baselibrary.util.ImageCompressUtil;

/**
 * Compresses a list of image files off the UI thread and reports the resulting paths through the
 * listener, which may be null, on the main thread.
 */
public class ImageCompressRunnable implements Runnable {

    public interface ImageCompressFinishListener {
        void onCompressSuccess(List<String> compressedPaths);

        void onCompressError(List<String> originalPaths);
    }

    private List<String> paths;
    private Context context;
    private ImageCompressFinishListener listener;

    public ImageCompressRunnable(Context context, List<String> paths, ImageCompressFinishListener listener ) {
        this.paths = paths;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run() {

        // Gets one entry per input file that exists, so it can be shorter than paths, and its
        // positions need not line up with the input.
        List<String> cmpressedPaths = new ArrayList<>();
        try {
            // A null or empty input counts as success with an empty list, not as an error.
            if ( this.paths == null || this.paths.size() == 0) {
                if (this.listener != null ) {

                    deliver(cmpressedPaths, true);
                }
                return;
            }

            int size = this.paths.size();
            for( int i = 0; i < size; i++ ) {
                // Missing files are skipped silently rather than failing the whole batch.
                if ( new File( this.paths.get(i) ).exists() ) {
                    cmpressedPaths.add(ImageCompressUtil.compressImage(this.context, this.paths.get(i)));
                }
            }

            if ( this.listener != null ) {
                deliver(cmpressedPaths, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if ( this.listener != null ) {
                // Any partial results are dropped: the error callback receives the untouched input
                // list.
                deliver(this.paths, false);
            }
        }
    }

    // The callers touch views in both callbacks, so they are delivered on the main thread.
    private void deliver(final List<String> result, final boolean success) {
        // The Handler is bound to the main looper, so the posted Runnable runs on the main thread
        // whatever thread executes run().
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) listener.onCompressSuccess(result);
                else listener.onCompressError(result);
            }
        });
    }
}
